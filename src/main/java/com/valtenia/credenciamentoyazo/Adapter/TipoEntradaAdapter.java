/*
 * Binds a list of entrance types to RecyclerView rows that show each type's name, and sends row
 * taps to an optional AdapterOnClickListener with the tapped position. The adapter keeps the same
 * list object its creator passes in, so the creator can read the item at that position from its
 * own reference. Each row is inflated from item_tipo_entrada, and its name view is looked up once
 * per holder.
 */
package com.valtenia.credenciamentoyazo.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.credenciamentoyazo.Interface.AdapterOnClickListener;
import com.valtenia.credenciamentoyazo.Model.TipoEntrada;
import com.valtenia.credenciamentoyazo.R;

import java.util.List;

public class TipoEntradaAdapter extends RecyclerView.Adapter<TipoEntradaAdapter.EntranceTypeViewHolder> {

    public LayoutInflater mInflater;
    public List<TipoEntrada> mList;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public TipoEntradaAdapter(Context c, List<TipoEntrada> lista) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = lista;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public EntranceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false lets the RecyclerView attach the row itself.
        View view = mInflater.inflate(R.layout.item_tipo_entrada, parent, false);
        EntranceTypeViewHolder entranceTypeViewHolder = new EntranceTypeViewHolder(view);
        return entranceTypeViewHolder;
    }

    @Override
    public void onBindViewHolder(EntranceTypeViewHolder holder, int position) {

        TipoEntrada entrance = mList.get(position);
        // Only the name is shown; the id stays in the model for the click handler.
        holder.tv_nome.setText(entrance.Nome);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class EntranceTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;

        public EntranceTypeViewHolder(View itemView) {

            super(itemView);

            tv_nome = (TextView) itemView.findViewById(R.id.tv_name);
            // The holder is the listener for its own row, so a click resolves to that holder's
            // current adapter position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The listener may be set after rows exist, so it is checked on every click rather
            // than once at bind time.
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }
}
