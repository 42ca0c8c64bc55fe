/*
 * Re-declares Retrofit's two callback methods unchanged, so an implementation handles either a
 * response or a failure for a Call of T.
 */
package org.evrania.business.main.callbacks;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface RetrofitCallback<T> extends Callback<T> {
    @Override
    void onResponse(Call<T> call, Response<T> response);

    @Override
    void onFailure(Call<T> call, Throwable t);


}
