package pelrevo.smartlife.app.api;

import pelrevo.smartlife.app.model.Response;

import retrofit.RetrofitError;

/**
 * complete takes a raw Response, so callers cast any payload themselves.
 */
public interface RetrofitCallback {
    void complete(Response response);

    void failure(RetrofitError error);
}
