/*
 * Sends chosen files of a box to a PC. boxId and an int array of indexes are read from the Data
 * returned by getInputData(), each index becomes a FileIndex, and the list goes to SendToPcRepository.send.
 * Result.success and Result.failure are the two outcomes.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;

import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.domain.model.FileIndex;
import com.samsung.android.app.simplesharing.domain.usecase.transfer.SendToPcRepository;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SendToPcWorker extends RxWorker {
    private SendToPcRepository sendToPcRepository;

    /**
     * Set inside the first lambda so the later send lambda can read it; it defaults to 0 when the
     * input has none.
     */
    private long boxId;

    SendToPcWorker(Context context, WorkerParameters workerParams, SendToPcRepository sendToPcRepository) {
        super(context, workerParams);
        this.sendToPcRepository = sendToPcRepository;
    }

    @Override
    public Single<Result> createWork() {
        return Maybe.fromCallable(() -> {
            boxId = getInputData().getLong("boxId", 0L);
            Logger.d("SendToPcWorker", "SendToPcWorker : " + boxId);

            // A missing "indexes" entry makes get() throw NoSuchElementException inside the
            // lambda; an empty array gives an empty list.
            return Optional.ofNullable(getInputData().getIntArray("indexes"))
                    .map(arr -> IntStream.of(arr)
                            .mapToObj(FileIndex::new)
                            .collect(Collectors.toList()))
                    .get();
        })
                .flatMapCompletable(indexes -> sendToPcRepository.send(boxId, indexes))
                .toSingleDefault(Result.success())
                .onErrorReturnItem(Result.failure());
    }
}
