/*
 * Looks up each view of the picker dialog by id inside the source view and stores it in the
 * matching field of the target. It also routes clicks on the cancel and select buttons to the
 * target's handler methods. The constructor does all the binding. After that, unbind may run only
 * once, because a second call throws.
 */
package com.mivolin.imcontrollers.gui.utils.filedirectorypicker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivolin.imcontrollers.R;

public class FileDirectoryPickerDialog_ViewBinding implements Unbinder {
    private FileDirectoryPickerDialog target;

    /**
     * Holds the cancel button so unbind can remove its click listener. The next field holds the
     * select button for the same reason.
     */
    private View view2131230830;
    private View view2131230840;

    public FileDirectoryPickerDialog_ViewBinding(final FileDirectoryPickerDialog target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error that is raised when the id is absent
        // or the view has another type.
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.filedirpick_rootLayout, "field 'rootLayout'", LinearLayout.class);
        target.headerLayout = Utils.findRequiredViewAsType(source, R.id.filedirpick_headerLayout, "field 'headerLayout'", RelativeLayout.class);
        target.fileDirFolderImage = Utils.findRequiredViewAsType(source, R.id.filedirpick_fileDirFolderImage, "field 'fileDirFolderImage'", ImageView.class);
        target.fileDirTitle = Utils.findRequiredViewAsType(source, R.id.filedirpick_fileDirTitle, "field 'fileDirTitle'", TextView.class);
        target.fileDirPath = Utils.findRequiredViewAsType(source, R.id.filedirpick_fileDirPath, "field 'fileDirPath'", TextView.class);
        target.structureRecycler = Utils.findRequiredViewAsType(source, R.id.filedirpick_structureRecycler, "field 'structureRecycler'", RecyclerView.class);
        // The view is first found as a plain View, so the same reference serves both the cast
        // field and the listener registration.
        view = Utils.findRequiredView(source, R.id.filedirpick_cancelButton, "field 'cancelButton' and method 'cancelButtonOnClick'");
        target.cancelButton = Utils.castView(view, R.id.filedirpick_cancelButton, "field 'cancelButton'", Button.class);
        view2131230830 = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelButtonOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.filedirpick_selectButton, "field 'selectButton' and method 'selectButtonOnClick'");
        target.selectButton = Utils.castView(view, R.id.filedirpick_selectButton, "field 'selectButton'", Button.class);
        view2131230840 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectButtonOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        FileDirectoryPickerDialog target = this.target;
        // Because target is nulled before the fields are cleared, a repeated unbind fails here
        // instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootLayout = null;
        target.headerLayout = null;
        target.fileDirFolderImage = null;
        target.fileDirTitle = null;
        target.fileDirPath = null;
        target.structureRecycler = null;
        target.cancelButton = null;
        target.selectButton = null;

        // Removing the listeners drops the anonymous listeners' references back to the dialog held
        // by these views.
        view2131230830.setOnClickListener(null);
        view2131230830 = null;
        view2131230840.setOnClickListener(null);
        view2131230840 = null;
    }
}
