package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.activities.CardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsPrompt() {
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        TextView prompt = activity.findViewById(R.id.prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(activity.getString(R.string.msg_hold_card), prompt.getText().toString());
    }
}
