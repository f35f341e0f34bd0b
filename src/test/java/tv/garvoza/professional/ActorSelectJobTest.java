package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.garvoza.professional.ui.activity.controlroom.ActorSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class ActorSelectJobTest {
    @Test
    public void listsTheFollowsWhenStarted() throws Exception {
        AppTestSupport.signIn("1000000001");
        ActorSelectActivity select = Robolectric.buildActivity(ActorSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.listview);
        // The rows arrive asynchronously, so the count is only checked once the adapter holds
        // something.
        AppTestSupport.waitUntil("the follows", () -> list.getAdapter().getCount() > 0);
        // The request asks for one page of ten; the signed-in member has 25 in the seed data.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("10", ((EditText) select.findViewById(R.id.search_edittext)).getText().toString());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.textview);
        // The expected nickname is read from the backend's state rather than written out, so the
        // check follows the seed data.
        assertEquals(AppTestSupport.backend().state.member("20001").get("nickname").getAsString(), first.getText().toString());
    }
}
