/*
 * Fetches product details from the billing service once on a worker thread and passes them to the
 * data store. The constructor extends the given product list with a subscription variant of each
 * ID. processNext starts billing setup with a callback, then blocks on syncObj until the callback
 * sets finished. The callback queries the inventory on success, logs each title and hands the map
 * to TrainerApplication's data store; in every case it stops the loop and wakes the waiter. The
 * running flag makes isLooping false after the first pass, so one query runs per start.
 */
package com.velbetec.speechtrainer.audio;

import android.content.Context;
import android.util.Log;

import app.telemetry.Logger;

import com.velbetec.payments.playstore.exceptions.BillingException;
import com.velbetec.payments.playstore.billing.BillingResult;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.payments.playstore.utils.BillingHelper;
import com.velbetec.payments.playstore.utils.Inventory;
import com.velbetec.payments.playstore.utils.PlaystoreVerifier;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProductDetailsLoader extends WorkerBase
{
	private PlaystoreVerifier billingHelper;
	/**
	 * True from the start of processNext until the thread ends, which keeps isLooping from
	 * starting a second query.
	 */
	private boolean running = false;
	private List<String> productIds = null;
	/**
	 * Set by the setup callback; the waiting thread checks it, so a callback that completes before
	 * wait is reached is not missed.
	 */
	private boolean finished = false;
	private Inventory productDetails;
	private Context context;

	@Override protected String getName()
	{
		return "PlaystoreGetProductDetails";
	}

	@Override
	protected void onThreadEnd()
	{
		Logger.debug ("SP_ST PlaystoreGetProductDetails", String.format("onThreadEnd called"));
		running = false;
	}

	@Override
	protected void onThreadStart()
	{
		Logger.debug ("SP_ST PlaystoreGetProductDetails", String.format("onThreadStart called"));
	}

	@Override
	protected boolean isLooping()
	{
		boolean shouldRun = super.isLooping() && !this.running;
		Logger.debug ("SP_ST PlaystoreGetProductDetails", String.format("shouldRun called, return: " + String.valueOf(shouldRun)));
		return shouldRun;
	}

	public ProductDetailsLoader(Context context, List<String> productIds)
	{
		Logger.debug ("SP_ST PlaystoreGetProductDetails", String.format("PlaystoreGetProductDetails called"));
		this.context = context;
		this.productIds = productIds;
		// Suffixed IDs are gathered in a separate list because adding to this list while looping
		// up to its growing size would never end; [a, b] becomes [a, b, a+suffix, b+suffix], and
		// the caller's list itself is changed.
		List<String> subscribeProductIds = new ArrayList<String>();
 		for (int i = 0 ; i < this.productIds.size(); i++)
		{
			subscribeProductIds.add(this.productIds.get(i) + context.getString(StringResources.plan_monthly_price_suffix));
		}

		for (int i = 0 ; i < subscribeProductIds.size(); i++)
		{
			this.productIds.add(subscribeProductIds.get(i));
		}
		this.finished = false;
	}

	@Override
	protected void processNext()
	{
		// Monitor shared only between this call and its callback.
		final Object syncObj = new Object();
		Logger.debug ("SP_ST PlaystoreGetProductDetails", String.format("threadJob called"));
		this.running = true;
		this.billingHelper = new PlaystoreVerifier(this.context, "", null);

		// enable debug logging
		this.billingHelper.enableDebugLogging(true, "SP_ST PlaystoreGetProductDetails");

		final ProductDetailsLoader loop = this;

				this.billingHelper.startSetup(new BillingHelper.SetupCallback()
				{
					@Override
					public void onSetupFinished(BillingResult result)
					{
						Logger.debug ("SP_ST PlaystoreGetProductDetails", "Setup finished.");
						// On failed setup nothing is queried, but finished is still set below so
						// the waiting thread is released.
						if (result.isSuccess())
						{
							Log.d ("SP_ST PlaystoreGetProductDetails", "Setup successful.");
							try
							{
								productDetails = billingHelper.queryInventory(productIds);
								Map<String, SkuDetails> skuMap = productDetails.getSkuDetailsMap();
								Collection<SkuDetails> skuDetails = skuMap.values();
								for (SkuDetails skuDetail : skuDetails)
								{
									Logger.debug("SP_ST PlaystoreGetProductDetails", "SkuDetails: title: " + skuDetail.getTitle());
								}
								TrainerApplication.getDataStore().onProductsDetails(skuMap);
							} catch (BillingException e)
							{
								Logger.debug("SP_ST PlaystoreGetProductDetails", "InAppBillingException: " + e.getMessage());
							}
						}
						finished = true;
						synchronized (syncObj)
						{
							Logger.debug("SP_ST PlaystoreGetProductDetails", "threadJob just before shouldNotRun");
							// stopLooping ends the base loop after this pass, alongside the
							// running flag.
							loop.stopLooping();
							syncObj.notifyAll();
							Logger.debug("SP_ST PlaystoreGetProductDetails", "threadJob after syncObj notified");
						}

					}
				});

		synchronized (syncObj)
		{
			// Loops on finished, so a spurious wakeup keeps waiting and an interrupt is printed
			// before the wait resumes.
			while (!finished)
			{
				try
				{
					syncObj.wait();
					Logger.debug("SP_ST PlaystoreGetProductDetails", "threadJob after syncObj.wait");
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		Logger.debug ("SP_ST PlaystoreGetProductDetails", "threadJob completed");
	}
}
