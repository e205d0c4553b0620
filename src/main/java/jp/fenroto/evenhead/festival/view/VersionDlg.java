package jp.fenroto.evenhead.festival.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Objects;

import jp.fenroto.evenhead.festival.R;

public class VersionDlg extends Dialog {

    private static final String KEY_IS_CLICKED = "is clicked";

    /**
     * Set by the first OK or back press. Later presses return at once, so cancel or the back
     * handling runs only once.
     */
    private boolean m_is_clicked = false;

    VersionDlg(Context context) {
        super(context);
        setContentView(R.layout.version);
        setTitle("バージョン情報");

        final TextView str_name = findViewById(R.id.txt_ver_appname);
        final TextView str_cr = findViewById(R.id.txt_ver_copyright);
        final TextView str_url = findViewById(R.id.txt_ver_manual);
        final TextView str_policy = findViewById(R.id.txt_ver_policy);
        final Button btn = findViewById(R.id.btn_ver_ok);

        str_name.setText(getAppName());
        str_cr.setText(getCopyright());
        str_url.setLinksClickable(true);
        // Html.fromHtml turns the anchor into a link span. The LinkMovementMethod set on the view
        // is what makes a tap on that span open the link.
        str_url.setText(fromHtml("<a href=\"http://app-author.example/manual/festival.htm\">マニュアル</a>"));
        str_url.setMovementMethod(LinkMovementMethod.getInstance());
        str_policy.setLinksClickable(true);
        str_policy.setText(fromHtml("<a href=\"http://app-author.example/manual/festival/policy.htm\">プライバシーポリシー</a>"));
        str_policy.setMovementMethod(LinkMovementMethod.getInstance());
        btn.setOnClickListener(new OnOk());
        // getWindow may return null, and requireNonNull throws there instead of inside setLayout.
        // Because setLayout is called after setContentView, the dialog spans the full width and
        // wraps its height.
        final Window window = getWindow();
        Objects.requireNonNull(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        if (m_is_clicked) {
            return;
        }
        m_is_clicked = true;
        super.onBackPressed();
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle ret = super.onSaveInstanceState();
        // The flag is saved with the dialog's own view state, and onRestoreInstanceState reads it
        // back under the same key.
        ret.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
    }

    private String getAppName() {
        final Context context = getContext();
        String str = context.getString(R.string.app_name) + " Ver.";
        final PackageManager mgr = context.getPackageManager();
        // If the package lookup fails, the text ends in " Ver." with no version.
        try {
            final PackageInfo info = mgr.getPackageInfo(
                    context.getPackageName(), 0);
            str += info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return (str);
    }

    private String getCopyright() {
        return "Copyright (C) 2017-2024 Sample Developer";
    }

    /**
     * The one-argument Html.fromHtml is deprecated. The suppression keeps that warning inside this
     * wrapper.
     */
    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String str) {
        return Html.fromHtml(str);
    }

    private class OnOk implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (m_is_clicked) {
                return;
            }
            m_is_clicked = true;
            // cancel notifies any cancel listener and then dismisses the dialog.
            cancel();
        }

    }

}
