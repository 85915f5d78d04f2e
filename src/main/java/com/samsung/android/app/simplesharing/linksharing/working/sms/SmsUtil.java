/*
 * Builds the inputs for SmsSendService from an SmsData: the localized message body containing the
 * link and a formatted expiry date, the recipient list, and the send-SMS token, packed as intent
 * extras. It also picks a job ID above every pending job ID except three fixed ones.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sms;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsUtil {
    private static final String TAG = SmsUtil.class.getSimpleName();
    private static final String PREVENT_RTL_MARK_TEXT = " ";

    /**
     * Body and recipients go into a Bundle merged into the intent extras beside EXTRA_TOKEN;
     * SmsSendService reads the same keys from its job's transient extras.
     */
    public static Intent getSmsSendIntent(Context context, SmsData shareData) {

        String msg = getShareSmsBody(context, shareData);
        Bundle data = new Bundle();

        data.putString(SmsSendService.EXTRA_MESSAGE_BODY, msg);
        data.putStringArrayList(SmsSendService.EXTRA_RECIPIENTS, shareData.to_list);

        Intent sendMsgIntent = new Intent();
        sendMsgIntent.putExtra(SmsSendService.EXTRA_TOKEN, SmsSendService.TOKEN_REQ_SEND_SMS);
        sendMsgIntent.putExtras(data);

        return sendMsgIntent;
    }

    /**
     * Returns one more than the largest pending job ID, ignoring 701001 to 701003. With none
     * pending it returns 1; with pending IDs 5 and 701002 it returns 6.
     */
    public static int getUniqueJobId(JobScheduler jobScheduler) {
        int maxJobId = 0;
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            int jobId = job.getId();
            if (jobId == 701001
                    || jobId == 701002
                    || jobId == 701003) {
                continue;
            }

            if (jobId > maxJobId) {
                maxJobId = jobId;
            }
        }

        return maxJobId + 1;
    }

    private static String getShareSmsBody(final Context context, SmsData data) {
        String rawString;



        // A count above 1 selects the plural template; 0 or 1 selects the single one.
        if (data.content_count > 1) {
            rawString = context.getResources().getString(R.string.message_content_without_auth_other_new);
        } else {
            rawString = context.getResources().getString(R.string.message_content_without_auth_one_new);
        }

        Locale loc = Locale.getDefault();
        String localeLanguage = loc.getLanguage();
        if("el".equals(localeLanguage)){
            // Its Greece language
            Logger.info("Its Greece language...", TAG);
            // Uppercasing also turns specifiers such as %1$s into %1$S. The regex restores the
            // lowercase s, so %1$S becomes %1$s again and the URL and date are inserted as given.
            rawString = rawString.toUpperCase().replaceAll("(%(\\d+\\$)?)S", "$1s");
        }
        String url = data.url;
        // In right-to-left layouts, PREVENT_RTL_MARK_TEXT is appended to the URL before
        // formatting.
        if (context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            url = data.url + PREVENT_RTL_MARK_TEXT;
        }
        String expiredDate = getExpiredDate(context, data.expired_time);
        // The template takes the URL as its first argument and the expiry date as its second.
        return String.format(Locale.getDefault(), rawString, url, expiredDate);
    }

    private static String getExpiredDate(Context context, long time) {
        // Formats the date only, using the date format from the user's locale and settings.
        DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        Logger.info("getDateFormat : " + df.format(new Date(time)),TAG);
        return df.format(new Date(time));
    }
}
