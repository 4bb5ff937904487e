/*
 * Stand-in for the card library, which no registry serves: the view that shows a card, under the
 * name that the app's files and layouts use. Written from those callers.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	/** Shows the card: its header, then one row per child of a list card. */
	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Only the header and the rows of a list card are built here; the library's own card view
		// also lays out the card's thumbnail, main content and expand area.
		if (card.header != null) {
			View headerView = inflater.inflate(card.header.innerLayout, this, false);
			card.header.a(headerView);
			addView(headerView);
		}
		if (card instanceof a_2) {
			final a_2 listCard = (a_2) card;
			for (final a_2.c_2 child : listCard.children) {
				View row = listCard.a(child, inflater.inflate(listCard.d(), this, false));
				if (child instanceof a_2.a_3 && ((a_2.a_3) child).onItemClickListener != null) {
					row.setOnClickListener(view -> ((a_2.a_3) child).onItemClickListener.a(child));
				}
				addView(row);
			}
		}
	}

	/** Puts a new card in place of the shown one. */
	public void a(b_2 card) {
		setCard(card);
	}
}
