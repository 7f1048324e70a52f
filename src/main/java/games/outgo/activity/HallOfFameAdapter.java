/*
 * Fills RecyclerView rows from the list of Hall entries taken from a HallOfFame at construction.
 * Each row shows the first word of the name, the score, the modification date as dd-MM-yyyy, a
 * 1-based position and a circle-cropped picture loaded by Picasso. The item count is the list's
 * size.
 */
package games.outgo.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.transfer.Hall;
import games.outgo.transfer.HallOfFame;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class HallOfFameAdapter extends RecyclerView.Adapter<HallOfFameAdapter.MyViewHolder>
{

	private final Context ctx;
	private List<Hall> halls;


	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		private final ImageView zdjecie;
		private final TextView pkt;
		private final TextView data;
		private final TextView nazwa;
		private final TextView lp;

		public MyViewHolder(View view)
		{
			super(view);
			zdjecie = (ImageView) view.findViewById(R.id.osobaWRankinguImage);
			pkt = (TextView) view.findViewById(R.id.tvPkt);
			data = (TextView) view.findViewById(R.id.tvData);
			nazwa = (TextView) view.findViewById(R.id.tvNazwa);
			lp = (TextView) view.findViewById(R.id.tvLp);
		}
	}

	public HallOfFameAdapter(final Context ctx, HallOfFame hallOfFame)
	{
		this.ctx = ctx;
		this.halls = hallOfFame.getHalls();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hall_of_fame_element, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(HallOfFameAdapter.MyViewHolder holder, int position)
	{
		Hall userRankItem = halls.get(position);

		// Splitting on a single space keeps only the first word; a name starting with a space
		// yields an empty string at index 0.
		holder.nazwa.setText(userRankItem.getImieINazwisko().split(" ")[0]);
		holder.pkt.setText(userRankItem.getWynikZakonczonejSciezki());
		// A new formatter per bind uses the default locale and gives, for example, 05-03-2021.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		holder.data.setText(sdf.format(userRankItem.getDataModyfikacji().getTime()));
		// Rank is shown 1-based: position 0 displays "1".
		holder.lp.setText((position + 1) + "");
		// Everything after the first '?' is dropped and a fixed size query appended, so
		// ".../pic?type=large" becomes ".../pic?width=100&height=100"; a URL without '?' keeps its
		// whole text.
		String pictureUrl = userRankItem.getPictureUrl().split("\\?")[0] + "?width=100&height=100";
		Uri uri = Uri.parse(pictureUrl);
		Picasso.get().load(uri)
						.transform(new CropCircleTransformation())
						.into(holder.zdjecie);
	}

	@Override
	public int getItemCount()
	{
		return halls.size();
	}

}
