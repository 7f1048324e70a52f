package games.outgo.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import games.outgo.srv.DataMgr;
import games.outgo.transfer.TrasaTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the route carousel: one picture per route, the route's first photo. The carousel
 * sets the size of every item itself.
 */
public class AdapterZdjecTras extends BaseAdapter
{

	private final Context ctx;
	private List<TrasaTransfer> trasy = new ArrayList<TrasaTransfer>();

	public AdapterZdjecTras(Context ctx)
	{
		this.ctx = ctx;
	}

	public void setData(List<TrasaTransfer> trasy)
	{
		// The list is stored by reference, so later changes to it appear only after another
		// notifyDataSetChanged.
		this.trasy = trasy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return trasy.size();
	}

	@Override
	public TrasaTransfer getItem(int position)
	{
		return trasy.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it changes whenever setData replaces or reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused only when it is an ImageView; any other view is replaced.
		ImageView zdjecie = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ctx);
		zdjecie.setScaleType(ImageView.ScaleType.CENTER_CROP);
		TrasaTransfer trasa = getItem(position);
		// A route without photos gets an empty picture; the route screen reads photo 0 only when
		// the list has one.
		if (trasa.getIdkiPlikowZdjec() != null && !trasa.getIdkiPlikowZdjec().isEmpty())
		{
			Picasso.get().load(DataMgr.getInstance().getZdjecieTrasy(ctx, trasa.getId(), trasa.getIdkiPlikowZdjec().get(0))).into(zdjecie);
		}
		else
		{
			zdjecie.setImageDrawable(null);
		}
		return zdjecie;
	}
}
