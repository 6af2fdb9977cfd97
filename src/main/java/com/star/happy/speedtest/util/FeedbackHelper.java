/*
 * Opens the user's mail app with a prefilled feedback message. sendFeedback ignores a null context
 * and otherwise hands off to the singleton. The singleton builds an ACTION_SENDTO mailto intent
 * whose body comes from buildFeedbackBody: blank lines for the user's own text, then labelled
 * lines for app version, package, device model, country, language, OS and SDK level.
 */
package com.star.happy.speedtest.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.star.happy.speedtest.netmanager.R;

import java.util.Locale;

public final class FeedbackHelper {
    public static final FeedbackHelper INSTANCE = new FeedbackHelper();

    private FeedbackHelper() {
    }

    private final void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-Speed Test");
        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody(context));
        // If no app handles mailto the method does nothing, avoiding the ActivityNotFoundException
        // that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private final String buildFeedbackBody(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("-----------------------------------------------------------\n");
        Resources res = context.getResources();
        // When resources are null each label is appended as null, which StringBuilder writes as
        // the text "null"; the values after it are still appended.
        sb.append(res != null ? res.getText(R.string.feedback_email_body_extra_info) : null).append("\n");
        sb.append("-----------------------------------------------------------\n");
        // The version is a fixed string literal, not read from the installed package.
        sb.append(res != null ? res.getText(R.string.feedback_app_version) : null).append("1.0.6.3").append("\n");
        sb.append(res != null ? res.getText(R.string.feedback_app_package_name) : null).append(context.getPackageName()).append("\n");
        sb.append(res != null ? res.getText(R.string.feedback_info_product) : null).append(Build.MODEL).append("\n");
        Configuration configuration = res != null ? res.getConfiguration() : null;
        Locale locale = configuration != null ? configuration.locale : null;
        // Country and language come from the locale of the current resource configuration, and
        // their names are shown in the device's default language.
        sb.append(res != null ? res.getText(R.string.feedback_info_location) : null).append(locale != null ? locale.getDisplayCountry() : null).append("\n");
        sb.append(res != null ? res.getText(R.string.feedback_info_language) : null).append(locale != null ? locale.getDisplayLanguage() : null).append("\n");
        sb.append(res != null ? res.getText(R.string.feedback_info_system) : null).append("Android").append("\n");
        // Reports the numeric API level, such as 33, not a release name.
        sb.append(res != null ? res.getText(R.string.feedback_info_system_version) : null).append(Build.VERSION.SDK_INT).append("\n");
        return sb.toString();
    }

    public static final void sendFeedback(Context context) {
        if (context == null) {
            return;
        }
        INSTANCE.sendEmail(context);
    }
}
