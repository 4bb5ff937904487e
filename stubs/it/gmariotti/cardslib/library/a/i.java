/*
 * Stand-in for the card library, which no registry serves: a card's header, under the name that
 * the app's files call. Written from those callers.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

	/** The title. */
	public String A;

	/** The layout that CardViewNative inflates for the header before it calls a(View). */
	public final int innerLayout;

	public i(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}
}
