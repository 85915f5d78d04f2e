package com.samsung.android.sdk.ssf.contact.server;

import com.samsung.android.sdk.ssf.SsfResult;

import java.io.IOException;

public class ContactException extends IOException {

    /**
     * The result.
     */
    private SsfResult result;

    /**
     * The message builder.
     */
    private StringBuilder messageBuilder = new StringBuilder();

    /**
     * Instantiates a new contact exception.
     *
     * @param resultCode the result code
     * @param message the message
     */
    public ContactException(int resultCode, String message) {
        result = new SsfResult();
        result.resultCode = resultCode;
        appendMessage(message);
    }

    /**
     * Instantiates a new contact exception.
     *
     * @param result the result
     */
    public ContactException(SsfResult result) {
        this.result = result;
        if (result != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(describeResult(result));
            builder.append(" Server error Code: ");
            builder.append(getServerErrorCode());
            builder.append(" Server error Message: ");
            builder.append(getServerErrorMessage());
            appendMessage(builder.toString());
        }
    }

    /**
     * Append message.
     *
     * @param message the message
     */
    private void appendMessage(String message) {
        messageBuilder.append(message);
    }

    @Override
    public String getMessage() {
        return messageBuilder.toString();
    }

    /**
     * Gets the result code.
     *
     * @return the result code
     */
    public int getResultCode() {
        return result.resultCode;
    }

    /**
     * Gets the server error code.
     *
     * @return the server error code
     */
    public long getServerErrorCode() {
        return result.serverErrorCode;
    }

    /**
     * Gets the server error message.
     *
     * @return the server error message
     */
    public String getServerErrorMessage() {
        return result.serverErrorMsg;
    }

    /**
     * Describe result.
     *
     * @param result the result
     * @return the string
     */
    private String describeResult(SsfResult result) {
        String description;
        switch (result.resultCode) {

            case 10006:
                description = "Request is Cancelled";
                break;

            case 11003:
                description = "Network Parse Error";
                break;

            case 11000:
                description = "Network error";
                break;

            case 11001:
                description = "Network Timedout";
                break;

            case 11002:
                description = "No Network Connection";
                break;

            case 12000:
                description = "Internal Server Error";
                break;

            case 30001:
                description = "Not allowed in Main Thread";
                break;

            case 30002:
                description = "Bad Access Token";
                break;

            default:
                description = "IO Error";
                break;

        }
        return description;
    }
}
