/*
 * Stand-in for the card library, which no registry serves: a card, under the name that the
 * app's files call. Written from those callers.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

	/** The context that the card was made with. */
	protected Context v;

	/** The header that the card's setup made; CardViewNative shows it. */
	public i header;

	public b_2(Context context) {
		v = context;
	}
}
