/*
 * Robolectric tests of two app flows against the servers started by StandIns. One taps the lottery
 * image and downloads the APK, expecting an install intent and a file identical to the one served.
 * The other submits feedback, expects one empty-field toast per field in order, and checks the
 * mail that reaches SmtpServer.
 */
package com.dorvodex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvodex.R;
import com.dorvodex.update.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import standin.SmtpServer;
import standin.StandIns;

import static com.dorvodex.Net.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LotteryFeedbackTest {
    @Before
    public void up() {
        // Started per test rather than once per class, for the TLS reason given in Net.
        StandIns.start();
    }

    @Test
    public void lotteryIsDownloadedAndOpened() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        a.findViewById(R.id.small_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getNextStartedActivity removes each intent it returns, so this empty loop drains
        // everything started so far and the next intent read is the installer.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        dialog.findViewById(R.id.download_tv).performClick();
        // The toast appears at once, while the download continues in the background.
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // peek leaves the intent in place; the getNext call that follows removes it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        // The authority shows the APK is shared through a FileProvider content URI.
        assertEquals("com.market.appsq.fileprovider", open.getData().getAuthority());
        File file = new File(CommonUtils.getDownloadDir(a), "lottery.apk");
        // The system property standin.files points at the directory of files the servers serve.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("standin.files"), "apk/lottery.apk").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void feedbackChecksEachFieldInOrderThenIsMailed() throws Exception {
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.type_spinner)).setSelection(2);
        // The spinner reports a selection through a posted callback, so the looper has to run
        // before the form is submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] fields = {R.id.title_et, R.id.contact_et, R.id.cont_et};
        String[] toasts = {"标题不能为空！", "联系方式不能为空！", "内容不能为空！"};
        String[] values = {"未开通", "qq 10001", "付款后功能没有开通"};
        int before = SmtpServer.mails.size();
        // Each submit stops at the first empty field, in the order title, contact, content. The
        // field is filled only after its toast has been checked, so the third round leaves every
        // field filled.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.submit_btn).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        a.findViewById(R.id.submit_btn).performClick();
        // Still three toasts, so the successful submit shows none.
        assertEquals(3, ShadowToast.shownToastCount());
        // The mail is sent on MailSender's own thread. before is needed because SmtpServer.mails
        // is static and builds up across tests.
        until(() -> SmtpServer.mails.size() > before);
        assertEquals(before + 1, SmtpServer.mails.size());
        // ISO-8859-1 turns each char back into one byte, so the raw SMTP data parses unchanged and
        // MimeMessage decodes the UTF-8 subject itself.
        MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(SmtpServer.mails.get(before).data.getBytes("ISO-8859-1")));
        assertEquals("支付问题-未开通", mail.getSubject());
        // The replace call turns the CRLF line endings that SMTP uses into "\n" before comparing.
        assertEquals("联系方式：qq 10001\n内容：付款后功能没有开通", mail.getContent().toString().replace("\r\n", "\n"));
    }
}
