/*
 * Shows the about screen. onCreateView inflates the layout. onViewCreated then makes the four link
 * text views respond to taps, writes the version label and connects the licenses button to a
 * dark-themed licenses dialog.
 */
package app.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import licenses.LicensesDialog;
import licenses.LicensesDialogConfig;
import res.Ids;
import res.LayoutIds;
import res.StringIds;

public class AboutFragment extends Fragment
{
    private void bindViews(View root)
    {
        // LinkMovementMethod is what makes link spans inside these TextViews react to taps;
        // without it the links are drawn but tapping them does nothing.
        TextView websiteView = (TextView)root.findViewById(Ids.LINK_WEBSITE);
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyView = (TextView)root.findViewById(Ids.LINK_PRIVACY);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView termsView = (TextView)root.findViewById(Ids.LINK_TERMS);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView sourceView = (TextView)root.findViewById(Ids.LINK_SOURCE);
        sourceView.setMovementMethod(LinkMovementMethod.getInstance());
        // The %1$s placeholder takes the first argument, so the label reads as the version string
        // with a leading "v".
        String text = String.format("v%1$s", "1.2.5");
        TextView textView = (TextView)root.findViewById(Ids.VERSION_TEXT);
        textView.setText(text);
        root.findViewById(Ids.LICENSES_BUTTON)
                .setOnClickListener(this::onLicenseClick);
    }

    private void onLicenseClick(View v)
    { showLicenses(); }

    private void showLicenses()
    {
        // A click can arrive after the fragment has been detached, when getActivity() returns null
        // and the dialog would have no host.
        if (getActivity() == null)
            return;
        // Every public field of StringIds is passed in by reflection; LicensesDialog decides which
        // of them it treats as license entries.
        new LicensesDialog()
                .setTheme(LicensesDialogConfig.DialogTheme.DARK)
                .setLicenseFields(StringIds.class.getFields())
                .setProjectName("tarsosdsp")
                .show(getActivity());
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        return inflater.inflate(LayoutIds.ABOUT, container, false);
    }
}
