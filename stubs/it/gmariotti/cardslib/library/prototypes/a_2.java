/*
 * Stand-in for the card library, which no registry serves: a card with a header and a list of
 * rows, under the names that the app's files call. Written from those callers.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** A row of the card. */
	public interface c_2 {
	}

	/** Told when a row is tapped. */
	public interface d_2 {
		void a(c_2 listObject);
	}

	/** A row that belongs to a card and may have a click listener. */
	public static class a_3 implements c_2 {
		public final b_2 parentCard;
		public d_2 onItemClickListener;

		public a_3(b_2 parentCard) {
			this.parentCard = parentCard;
		}

		public void a(d_2 onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}
	}

	/** The rows that the card's setup made; CardViewNative shows one view each. */
	public List<c_2> children;

	public a_2(Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract i a();

	/** Sets the card up, after the header. */
	protected abstract void b();

	/** Makes the rows. */
	protected abstract List<c_2> c();

	/** Fills a row's view, inflated from d(), for one row. */
	public abstract View a(c_2 listObject, View view);

	/** The layout of a row. */
	public abstract int d();

	/** Whether an empty card shows the library's empty view; this stand-in draws none. */
	protected void a(boolean useEmptyView) {
	}

	/** Builds the header and the rows. */
	public void w() {
		header = a();
		b();
		children = c();
	}
}
