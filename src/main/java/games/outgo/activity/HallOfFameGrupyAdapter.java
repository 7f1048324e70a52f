/*
 * Fills RecyclerView rows from the group list of a HallOfFameGrup. Each row shows the group name,
 * the average points per member rounded to two decimals with a localized suffix, the member count
 * with its suffix, a 1-based rank and a circle-cropped icon. The icon source comes from DataMgr
 * for the group's photo id. The route id is stored with the adapter at construction.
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
import games.outgo.transfer.GrupaHall;
import games.outgo.transfer.HallOfFameGrup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class HallOfFameGrupyAdapter extends RecyclerView.Adapter<HallOfFameGrupyAdapter.MyViewGroupHolder>
{

	private final Context ctx;
	private List<GrupaHall> grupy;
	private final Long idTrasy;


	public class MyViewGroupHolder extends RecyclerView.ViewHolder
	{
		private final ImageView zdjecie;
		private final TextView pkt;
		private final TextView iloscOsob;
		private final TextView nazwa;
		private final TextView lp;

		public MyViewGroupHolder(View view)
		{
			super(view);
			zdjecie = (ImageView) view.findViewById(R.id.grupaWRankinguImage);
			pkt = (TextView) view.findViewById(R.id.tvGrupaPkt);
			iloscOsob = (TextView) view.findViewById(R.id.tvGrupaIloscOsob);
			nazwa = (TextView) view.findViewById(R.id.tvGrupaNazwa);
			lp = (TextView) view.findViewById(R.id.tvGrupaLp);
		}
	}

	public HallOfFameGrupyAdapter(final Context ctx, HallOfFameGrup hallOfFameGrup, final Long idTrasy)
	{
		this.ctx = ctx;
		this.grupy = hallOfFameGrup.getGrupyHall();
		this.idTrasy = idTrasy;
	}

	@Override
	public MyViewGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hall_of_fame_group_element, parent, false);
		return new MyViewGroupHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewGroupHolder holder, int position)
	{
		GrupaHall grupaHall = grupy.get(position);

		holder.nazwa.setText(grupaHall.getNazwa());
		double pktDouble = grupaHall.getSredniaLiczbaPunktowWGrupie();
		// new BigDecimal(double) takes the exact binary value, then HALF_EVEN rounds to two
		// places: 7.125 becomes 7.12 and 7.375 becomes 7.38, and 7 prints as 7.00.
		BigDecimal pkt = new BigDecimal(pktDouble).setScale(2, RoundingMode.HALF_EVEN);
		holder.pkt.setText(pkt+ " " + ctx.getResources().getString(R.string.punktow));
		holder.iloscOsob.setText(grupaHall.getIloscOsob().toString()+ " " + ctx.getResources().getString(R.string.osob));
		holder.lp.setText((position + 1) + "");
		// DataMgr resolves the photo id into something Picasso can load, cropped to a circle like
		// the person ranking.
		Picasso.get().load(DataMgr.getInstance().getIkonkaGrupyLubRankingu(ctx, grupaHall.getZdjecieId()))
						.transform(new CropCircleTransformation())
						.into(holder.zdjecie);
	}

	@Override
	public int getItemCount()
	{
		return grupy.size();
	}

}
