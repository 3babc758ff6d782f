/*
 * Lists the event's entrance types and opens the QR scanner for the one the user picks. When the
 * view is created, it shows the progress bar, sets up a vertical list, and fetches the types with
 * an asynchronous Retrofit call. A successful reply becomes both mList and the adapter's data, and
 * this fragment becomes the adapter's click listener. The progress bar is hidden whether the call
 * succeeds, returns an error status, or fails. A tap looks up the item in mList by position and
 * passes it to ScannerQRActivity as the serializable extra "entranceType".
 */
package com.valtenia.credenciamentoyazo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtenia.credenciamentoyazo.API.Credenciamento_API;
import com.valtenia.credenciamentoyazo.Activity.ScannerQRActivity;
import com.valtenia.credenciamentoyazo.Adapter.TipoEntradaAdapter;
import com.valtenia.credenciamentoyazo.Interface.AdapterOnClickListener;
import com.valtenia.credenciamentoyazo.Model.TipoEntrada;
import com.valtenia.credenciamentoyazo.R;
import com.valtenia.credenciamentoyazo.Utils.ServiceGenerator;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TipoEntradaFragment extends BaseFragment implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private TipoEntradaAdapter mAdapter;
    /**
     * Filled only by a successful response, and shared with the adapter; clicks can only happen
     * once that adapter is set, so the click handler always finds it filled.
     */
    private List<TipoEntrada> mList;
    private View mView;

    public static TipoEntradaFragment newInstance() {

        TipoEntradaFragment fragment = new TipoEntradaFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        setCustomToolbar("Entrada");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_tipo_entrada, container, false);
        // Shown before the request starts; each path of the callback below hides it again.
        ShowProgressBar();

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_lista);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Row size does not depend on content, so the list can skip re-measuring itself when items
        // change.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);

        // getHeaders loads the cached login if needed, which also sets the base URL used by
        // retrofit below.
        Map<String, String> headers = ServiceGenerator.getHeaders(getActivity());
        Retrofit retrofit = ServiceGenerator.retrofit();
        Credenciamento_API api = retrofit.create(Credenciamento_API.class);
        // The request carries the token and the event-scoped email headers built by
        // ServiceGenerator.getHeaders.
        Call<List<TipoEntrada>> call = api.getEntrances(headers);
        call.enqueue(new Callback<List<TipoEntrada>>() {
            @Override
            public void onResponse(Call<List<TipoEntrada>> call, Response<List<TipoEntrada>> response) {

                // The callback can arrive after the view is gone, when getActivity() is null, so the
                // adapter takes the recycler's context; the null check only skips the work when the
                // recycler was never created.
                if (response.isSuccessful() && mRecycler != null){

                    mList = response.body();

                    mAdapter = new TipoEntradaAdapter(mRecycler.getContext(), mList);
                    mAdapter.setmAdapterOnClickListener(TipoEntradaFragment.this);
                    mRecycler.setAdapter(mAdapter);
                }

                // An unsuccessful status leaves the list without an adapter, so the screen stays
                // empty.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<TipoEntrada>> call, Throwable t) {

                HiddenProgressBar();
            }
        });

        return mView;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {

        // The position comes from the adapter, which shares this same list, so it indexes the item
        // the user tapped.
        TipoEntrada entrance = mList.get(position);

        Intent i = new Intent(getContext(), ScannerQRActivity.class);
        // TipoEntrada is Serializable, so the whole object travels in the Intent.
        i.putExtra("entranceType", entrance);
        startActivity(i);
    }
}
