package com.lorvavex.ezlinkreader.activities;

import android.os.Bundle;

import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.util.Analytics;

/**
 * Shows a saved card in the same tabs as the card screen. It reads no tags.
 *
 * Expected data in intent:
 *  - CAN (String). The saved card to show.
 */
public class CardDetailsActivity extends CardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        showCard(SavedCard.getCard(this, getIntent().getStringExtra("CAN")));

        Analytics.trackScreenView(this, Analytics.CARD_DETAILS_SCREEN);
    }

    @Override
    protected boolean readsCards() {
        return false;
    }
}
