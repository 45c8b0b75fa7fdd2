package app.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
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
        TextView websiteView = (TextView)root.findViewById(Ids.LINK_WEBSITE);
        MovementMethod method = LinkMovementMethod.getInstance();
        websiteView.setMovementMethod(method);
        TextView privacyView = (TextView)root.findViewById(Ids.LINK_PRIVACY);
        MovementMethod method2 = LinkMovementMethod.getInstance();
        privacyView.setMovementMethod(method2);
        TextView termsView = (TextView)root.findViewById(Ids.LINK_TERMS);
        MovementMethod method3 = LinkMovementMethod.getInstance();
        termsView.setMovementMethod(method3);
        TextView sourceView = (TextView)root.findViewById(Ids.LINK_SOURCE);
        MovementMethod method4 = LinkMovementMethod.getInstance();
        sourceView.setMovementMethod(method4);
        String text = String.format("v%1$s", "1.2.5");
        TextView textView = (TextView)root.findViewById(Ids.VERSION_TEXT);
        textView.setText(text);
        View.OnClickListener listener;
        listener = this::onLicenseClick;
        root.findViewById(Ids.LICENSES_BUTTON)
                .setOnClickListener(listener);
    }

    private void onLicenseClick(View v)
    { showLicenses(); }

    private void showLicenses()
    {
        if (getActivity() == null)
            return;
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
