package com.sytadex.go.gostaticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.evrotia.goscreenlock.theme.living.getjar.Base64Codec;
import com.evrotia.goscreenlock.theme.living.getjar.XorCipher;
import com.sytadex.go.gostaticsdk.database.StatisticsDao;
import com.sytadex.go.gostaticsdk.http.MarketDisplayChecker;
import com.sytadex.go.gostaticsdk.http.StatisticsSender;
import com.sytadex.go.gostaticsdk.model.StatisticsEntry;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The statistics library: its queue in SQLite and its uploads to the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before public void server() throws Exception {
    StandInServer.start();
    StandInServer.reset();
  }

  private static StatisticsEntry entry(long time, String url, String content) {
    StatisticsEntry entry = new StatisticsEntry();
    entry.time = time;
    entry.type = 19;
    entry.name = "unlock";
    entry.url = url;
    entry.content = content;
    return entry;
  }

  /** The content of the stand-in server's request {@code i}, undoing the sender's encoding. */
  private static String uploadedContent(int i) throws Exception {
    String body = new String(StandInServer.requests().get(i).body, "UTF-8");
    String decoded = URLDecoder.decode(XorCipher.decrypt(body, "ENCRYPTION_KEY_PLACEHOLDER"), "UTF-8");
    return new String(Base64Codec.decode(decoded), "UTF-8");
  }

  @Test public void theQueueKeepsEntriesForUploadAndDeletesOneByItsTime() throws Exception {
    StatisticsDao dao = new StatisticsDao(context);
    StatisticsEntry first = entry(1000L, "http://stats.example/switches", "a=1");
    dao.insert(first);
    dao.insert(entry(2000L, null, "b=2"));
    assertTrue(first.isLoaded());
    LinkedList queued = dao.queryAll();
    assertEquals(2, queued.size());
    StatisticsEntry read = (StatisticsEntry) queued.getFirst();
    assertEquals(19, read.type);
    assertEquals("unlock", read.name);
    assertEquals("a=1", read.content);
    assertEquals(3, read.priority);
    new StatisticsSender(context).execute(read);
    assertEquals(3, read.state);
    assertEquals("a=1", uploadedContent(0));
    dao.delete(read);
    assertEquals(2000L, ((StatisticsEntry) new StatisticsDao(context).queryAll().getFirst()).time);
  }

  @Test public void anUploadPostsTheEncodedContentAndKeepsTheServersSwitches() throws Exception {
    StatisticsEntry entry = entry(1000L, "http://stats.example/switches", "a=1&b=2");
    new StatisticsSender(context).execute(entry);
    assertEquals(3, entry.state);
    List<StandInServer.Request> got = StandInServer.requests();
    assertEquals("POST", got.get(0).method);
    assertEquals("a=1&b=2", uploadedContent(0));
    assertEquals("1", context.getSharedPreferences("com.go.prettify", 0).getString("control_status", null));

    StatisticsEntry market = entry(2000L, "http://stats.example/switches", null);
    new MarketDisplayChecker(context).execute(market);
    assertEquals(3, market.state);
    assertEquals("GET", StandInServer.requests().get(1).method);
    assertEquals(1, context.getSharedPreferences("is_display_market", 0).getInt("is_display_market", 0));
  }

  @Test public void aRefusedOrUnaddressedUploadFailsAndNoContentIsDone() {
    StatisticsEntry refused = entry(1000L, "http://a.fortumo.com/api/services/in-app-library/android/none.zip", "a=1");
    refused.priority = 0;
    new StatisticsSender(context).execute(refused);
    assertEquals(2, refused.state);
    assertEquals("a=1", new String(StandInServer.requests().get(0).body));
    StatisticsEntry unaddressed = entry(2000L, null, "a=1");
    new StatisticsSender(context).execute(unaddressed);
    assertEquals(2, unaddressed.state);
    StatisticsEntry empty = entry(3000L, "http://stats.example/switches", null);
    new StatisticsSender(context).execute(empty);
    assertEquals(3, empty.state);
    assertEquals(1, StandInServer.requests().size());
  }
}
