/*
 * Shows a confirmation dialog before a unit is deleted. Confirming logs the unit ID, deletes the
 * unit through UnitProvider, reports success to the optional callback and closes the dialog.
 * Keeping the unit only logs and closes it.
 */
package com.velbetec.speechtrainer.unitmodel;

import android.app.Activity;
import android.view.View;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.ui.dialog.ActionDialog;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class UnitDeleteDialog {
    public final void showDeleteConfirmation(final UnitMetadata unitMetadata, Activity activity, final Function2<? super Boolean, ? super Exception, Unit> callback) {
        // Only unitMetadata and activity are null-checked; callback may be null.
        Intrinsics.checkNotNullParameter(unitMetadata, "unitMetadata");
        Intrinsics.checkNotNullParameter(activity, "activity");
        final ActionDialog confirmationDialog = ActionDialog.getInstance(activity);
        confirmationDialog.setDialogTitle(activity.getString(StringResources.delete_unit_confirmation_message));
        // Touching outside the dialog may dismiss it.
        confirmationDialog.setCancelableOnTouchOutside(true);
        confirmationDialog.setPositiveText(activity.getString(StringResources.commit_delete_unit));
        confirmationDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppLogKt.debugTagged(LogTagNames.UNIT_DELETION_UI_TAG, "Confirmed delete Unit with id: " + unitMetadata.unitId);
                // Deletion runs before the callback, so the callback sees the unit already
                // removed. It always receives TRUE and a null exception, since nothing here
                // catches a failure.
                UnitProvider.getInstance().deleteUnit(unitMetadata);
                Function2 pVar = callback;
                if (pVar != null) {
                    pVar.invoke(Boolean.TRUE, null);
                }
                // Dismissed last, after the deletion and the callback have both run.
                confirmationDialog.dismiss();
            }
        });
        confirmationDialog.setNegativeText(activity.getString(StringResources.keep_unit));
        confirmationDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The cancel path only logs and dismisses; the callback is not invoked.
                AppLogKt.debugTagged(LogTagNames.UNIT_DELETION_UI_TAG, "Unit deletion cancelled in confirmation popup" + unitMetadata.unitId);
                confirmationDialog.dismiss();
            }
        });
        confirmationDialog.show();
    }
}
