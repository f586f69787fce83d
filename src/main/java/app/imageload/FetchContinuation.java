/*
 * Holds the suspended state of ImageFetcher.execute: the fields keep values saved between resumes,
 * and label records which step to continue from.
 */
package app.imageload;

import android.graphics.Bitmap;

import coil.request.ImageRequest;
import coil.request.RequestDelegate;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public ImageFetcher currentFetcher;
    public RequestDelegate requestDelegate;
    public ImageRequest request;
    public NoOpListener listener;
    public Bitmap bitmap;
    public Object result;
    public int label;
    public final ImageFetcher fetcher;

    public FetchContinuation(ImageFetcher imageFetcher, ContinuationImpl completion) {
        super(completion);
        this.fetcher = imageFetcher;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The result is stored and the sign bit of label is set before execute is re-entered with
        // this continuation; the null and 0 arguments are passed the same way on every resume.
        this.label |= Integer.MIN_VALUE;
        return ImageFetcher.execute(this.fetcher, null, 0, this);
    }
}
