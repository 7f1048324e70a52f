/*
 * Fills RecyclerView rows from a list of ObszarTransfer items. Each row gets the description text,
 * a background image from the item's first photo file id and an icon from its first icon file id,
 * both resolved through DataMgr and loaded by Picasso. The row view is tagged with its item.
 */
package games.outgo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.ObszarTransfer;

import java.util.List;

public class ObszarAdapter extends RecyclerView.Adapter<ObszarAdapter.MyViewHolder>
{

	private final Context ctx;
	private List<ObszarTransfer> obszary;


	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public TextView opis;
		public ImageView tlo;
		public ImageView ikona;

		public MyViewHolder(View view)
		{
			super(view);
			opis = (TextView)view.findViewById(R.id.tvOpis);
			tlo = (ImageView)view.findViewById(R.id.ivTlo);
			ikona = (ImageView)view.findViewById(R.id.ivIkonka);
		}
	}

	public ObszarAdapter(final Context ctx, List<ObszarTransfer> obszary)
	{
		this.ctx = ctx;
		this.obszary = obszary;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.obszar_element, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position)
	{
		ObszarTransfer obszarTransfer = obszary.get(position);
		holder.opis.setText(obszarTransfer.getOpis());
		// The tag stores the bound item on the row view, so code holding the view can read back
		// which item it shows.
		holder.itemView.setTag(obszarTransfer);
		holder.tlo.invalidate();
		// get(0) needs at least one photo id; an empty list throws IndexOutOfBoundsException. The
		// icon line below has the same rule for icon ids.
		Picasso.get().load(DataMgr.getInstance().getPlikObszaru(ctx, obszarTransfer.getIdkiPlikowFoto().get(0))).into(holder.tlo);
		holder.ikona.invalidate();
		Picasso.get().load(DataMgr.getInstance().getPlikObszaru(ctx, obszarTransfer.getIdkiPlikowIkon().get(0))).into(holder.ikona);
	}

	@Override
	public int getItemCount()
	{
		return obszary.size();
	}

}
