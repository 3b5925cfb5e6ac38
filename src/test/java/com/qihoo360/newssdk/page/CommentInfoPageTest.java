package com.qihoo360.newssdk.page;

import static com.qihoo360.newssdk.page.NewsPagesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.video.net.CommentsHelper;

import localserver.NewsDetailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager2;
import unnamed.HostNewsSdkState;
import unnamed.NewsSdkControllerTest;
import unnamed.NewsSdkInitializer;

import java.time.Duration;

/**
 * Comments of an article: the comment page sends a new one or a reply and lists it; an empty one is
 * refused; signed out, send opens the host's sign-in. The host's application (its account store).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsSdkControllerTest.App.class)
public class CommentInfoPageTest {
    private static final String PAGE = "http://article.example/a1.html";
    private NewsDetailServer server;

    @Before
    public void setUp() throws Exception {
        // An earlier class's app may have started the host's SDK (its charge screen) and left it up.
        HostNewsSdkState.reset();
        server = NewsPagesTestSupport.startSdk(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager2.clearAccount(RuntimeEnvironment.getApplication());
        HostNewsSdkState.reset();
        NewsPagesTestSupport.stopSdk(RuntimeEnvironment.getApplication(), server);
    }

    /** Opens the page's comments with the input box up, as the article's comment bar does. */
    private CommentInfoPage openWithInput() {
        return openWithInput(1, null);
    }

    /** loadType 1: the page's comments; 0: the replies to parent. */
    private CommentInfoPage openWithInput(int loadType, InfoCommentData parent) {
        Activity article = Robolectric.setupActivity(Activity.class);
        SceneCommData scene = new SceneCommData();
        CommentInfoPage.launch(article, loadType, parent, PAGE, "r1", true, scene);
        Intent started = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentInfoPage.class.getName(), started.getComponent().getClassName());
        CommentInfoPage page = Robolectric.buildActivity(CommentInfoPage.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page;
    }

    private static boolean listHas(CommentInfoPage page, String message) {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.commentlist_refreshlist)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof InfoCommentData && message.equals(((InfoCommentData) item).message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sentCommentReachesServerAndShowsInList() throws Exception {
        final CommentInfoPage page = openWithInput();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("Nice article");
        View send = input.findViewById(R.id.inputd_sendbtn);
        assertTrue("send button has no room", send.getWidth() > 0 && send.getHeight() > 0);
        send.performClick();

        waitUntil(() -> listHas(page, "Nice article"));
        assertEquals(page.getString(R.string.tip_comment_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/comment/send")));
    }

    @Test
    public void sendWhileSignedOutOpensSignInAndSendsOnceSignedIn() throws Exception {
        // The host's sign-in, as the charge screen's news SDK sets it; nobody is signed in.
        NewsSdkInitializer.startNewsSdk(RuntimeEnvironment.getApplication());
        AccountManager2.clearAccount(RuntimeEnvironment.getApplication());
        CommentInfoPage page = openWithInput();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("Signed in now");
        input.findViewById(R.id.inputd_sendbtn).performClick();

        Intent signIn = shadowOf(page).getNextStartedActivity();
        assertEquals(SsoAddAccountActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("/comment/send")));
        // What the sign-in page keeps on success (MainAccountListener).
        AccountManager2.saveAccount(page, new QihooAccount("alice", "4004", "q9", "t9", false, null));
        input.findViewById(R.id.inputd_sendbtn).performClick();
        waitUntil(() -> listHas(page, "Signed in now"));
    }

    @Test
    public void replyGoesUnderItsComment() throws Exception {
        CommentSendReturn parent = CommentsHelper.sendComment(RuntimeEnvironment.getApplication(), null, PAGE, "r1", null, "First");
        assertEquals(0, parent.errno);
        final CommentInfoPage page = openWithInput(0, parent.commentData);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("Agreed");
        input.findViewById(R.id.inputd_sendbtn).performClick();

        waitUntil(() -> listHas(page, "Agreed"));
        CommentListReturn replies = CommentsHelper.getCommentList(page, 2, parent.commentData.id, PAGE, "r1", 1, 10);
        assertEquals(1, replies.commentListData.size());
        assertEquals("Agreed", replies.commentListData.get(0).message);
        assertEquals(1, CommentsHelper.getCommentList(page, 1, null, PAGE, "r1", 1, 10).commentListData.size());
    }

    @Test
    public void emptyCommentIsRefusedWithoutRequest() throws Exception {
        CommentInfoPage page = openWithInput();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("");
        assertFalse(input.findViewById(R.id.inputd_sendbtn).isEnabled());
        input.findViewById(R.id.inputd_sendbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(page.getString(R.string.tip_inputnone), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("/comment/send")));
    }
}
