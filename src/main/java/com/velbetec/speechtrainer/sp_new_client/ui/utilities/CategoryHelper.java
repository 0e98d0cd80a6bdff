/*
 * Looks up unit categories against the unit provider and the stored purchase plans: one method
 * counts the units listed for a category, the other picks the smallest purchase plan that contains
 * it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Context;

import app.purchase.PurchasePlan2;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.List;

public class CategoryHelper
{
    public int countItems(Category category)
    {
        // A null list from the provider counts as zero units rather than failing.
        List<UnitMetadata> unitDetails = UnitProvider.getInstance().getUnitsForCategory(category);
        if(unitDetails != null)
        {
            return unitDetails.size();
        }
        else
        {
            return 0;
        }
    }

    // Returns the plan with the fewest categories that includes the given category.
    public PurchasePlan2 findBestMatch(Category category, Context context)
    {
        PurchasePlan2 bestMatch = null;
        PurchasePlan2[] plans = TrainerApplication.getDataStore().getPurchasePlans(context);
        if(null != plans && plans.length > 0)
        {
            for(PurchasePlan2 p:plans)
            {
                if (p.hasCategory(category.getId()))
                {
                    // The strict comparison keeps the first plan found on a tie: plans with 3, 2
                    // and 2 categories that all contain the id yield the first 2-category plan.
                    // The result is null when no plan matches or none are stored.
                    if (null == bestMatch || bestMatch.categories.length > p.categories.length)
                    {
                        bestMatch = p;
                    }
                }
            }
        }
        return bestMatch;
    }

}
