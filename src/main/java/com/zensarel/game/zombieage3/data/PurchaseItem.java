/*
 * Represents one pack in the shop: its store price and display text, a timed discount offer, and
 * persisted counters for purchases, purchases today, subscription days left and points waiting to
 * be collected. setPrice and updateFromData both end in updateExchangePrice, which turns this
 * pack's local store price into a cash amount by way of the default pack and keeps it as an
 * override price and discount when that discount is not below the fallback. getDiscountPercent
 * picks the first available of that discount, the timed offer, the subscription value ratio or
 * chanceLimit, and applyDiscount scales amounts by it. onPurchased, resetPurchase and collectDaily
 * move the counters through a purchase, each reset and a payout, flushing after their changes.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.dataparse.TimedTask;
import com.zensarel.game.zombieage3.gui.LabelPair;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import balance.RewardCalc;
import config.DebugFlags;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PurchaseItem extends DataGroup
{
	private static final int TYPE_NONE = 0;
	private static final int TYPE_DAILY = 1;
	private static final int TYPE_WEEKLY = 2;
	private static final int TYPE_MONTHLY = 3;
	private static final int TYPE_YEARLY = 4;

	private String itemName;
	private String subtitle;
	private String imageName;
	private String imageKey;
	private float basePrice;
	private String productId;
	private int chanceLimit;
	private int maxChances;
	private CountdownItem timedOffer;
	private SecureInt purchaseCounter;
	private SecureInt todayCounter;
	private Quest2 quest;

	private boolean dollarPricing;
	private String priceText;
	private String currencySymbol;
	private String unitText;
	/**
	 * Store price in whole currency units, rawPrice divided by 1,000,000; 0 until setPrice has
	 * run.
	 */
	private double priceValue;
	/**
	 * Store price exactly as passed to setPrice, before the division.
	 */
	private long rawPrice;		
	/**
	 * Set only by updateExchangePrice; while 0, getDiscountPercent and getOverridePrice fall back
	 * to their other sources.
	 */
	private int discountPercent;
	private int overridePrice;
	private int subscriptionCount;
	private int dailyAmount;
	private SecureInt subscriptionLeft;
	private SecureInt pendingCounter;
	/**
	 * Unrounded exchange amount from updateExchangePrice; 0 makes getExactPriceRounded fall back
	 * to basePrice.
	 */
	private float exactPrice;


	public PurchaseItem(int id, String name, String subtitle, String imageName, String imageKey, float priceKit,
			String productId, Quest2 reward, int chanceLimit)
	{
		// Passes -1 as maxChances, so hasMaxChances is false and no daily limit applies.
		this(id, name, subtitle, imageName, imageKey, priceKit, productId, reward, chanceLimit, -1);
	}

	/**
	 * Derives a cash amount for this pack from its store price relative to the default pack, and
	 * keeps it only if the discount it implies is at least the one getDiscountPercent gives
	 * without it.
	 */
	private void updateExchangePrice()
	{
		// Cleared first so the getDiscountPercent and getBasePriceValue calls below see the
		// fallback sources, not the previous result.
		discountPercent = 0;
		overridePrice = 0;
		if (dollarPricing)
		{
			PurchaseItem moneyCash = GameData.getInstance().getPlayerProfile()
					.getScoreSaver().getDefaultPack();
			// The default pack's cash amount and local price give the rate between local currency
			// and cash.
			final int onDollarCash = moneyCash.getBasePriceValue();
			final double currencyScale = moneyCash.getPriceValue();
			Logger.info("Purchase::exchangePrice() onDollarCashValue", onDollarCash,
					"currencyScale", currencyScale);
			// Skipped while the default pack has no store price, which would leave a zero divisor.
			if (currencyScale > 0)
			{
				int roundDollarPrice = MathUtils
						.ceil(getBasePrice());
				Logger.info("Purchase::exchangePrice() roundDollarPrice", roundDollarPrice);
				// Example: priceValue 2.0, basePrice 1.99 rounded up to 2, onDollarCash 100 and
				// currencyScale 1.0 give 400 before RewardCalc.roundDownToFive.
				int perPrice = RewardCalc
						.roundDownToFive((float) (priceValue * roundDollarPrice
								* onDollarCash / currencyScale));
				exactPrice = (float) (priceValue * roundDollarPrice * onDollarCash / currencyScale);
				Logger.info("Purchase::exchangePrice()",roundDollarPrice, priceValue, perPrice, getBasePriceValue(),
						currencyScale);
				// This local shadows the field. Both operands are int, so the ratio is truncated:
				// a base value of 250 over perPrice 100 gives 2, hence 100 percent, while any base
				// value from perPrice up to just under twice it gives 0.
				int discountPercent = perPrice != 0 ? RewardCalc
						.roundUpToFive((getBasePriceValue() / perPrice - 1) * 100)
						: 0;
				// If the derived discount is smaller than the fallback one, both fields stay 0 so
				// the fallback keeps applying.
				if (discountPercent < getDiscountPercent())
				{
					this.discountPercent = 0;
					this.overridePrice = 0;
				}
				else
				{
					this.overridePrice = perPrice;
					this.discountPercent = discountPercent;
				}
			}
		}
	}

	/**
	 * Returns the non-digit characters next to the amount in a store price string, with whitespace
	 * removed: the leading ones if the string starts with a non-digit, otherwise the trailing
	 * ones. '$1.99' gives '$'; '1,99€' stops the forward scan at '1' and then collects '€'
	 * scanning backward; '1.99' gives an empty string, which getCurrencySymbol returns as is.
	 */
	private String extractSymbol(String priceString)
	{
		StringBuilder symbolBuilder = new StringBuilder();
		String cleaned = priceString.replaceAll("\\s", "");
		int len = cleaned.length();
		boolean forward = true;
		boolean foundSymbol = false;

		for (int i = 0; i < len; i++)
		{
			int index = forward ? i : (len - i - 1);
			String c = String.valueOf(cleaned.charAt(index));

			if (c.trim().length() > 0)
			{
				boolean isDigit = false;
				try
				{
					// Parsing the single character decides digit or not; '.' and ',' fail and are
					// collected as symbol text.
					Integer.parseInt(c);
					isDigit = true;
				}
				catch (Exception e)
				{
				}

				if (isDigit)
				{
					if (!forward || foundSymbol)
					{
						break; // Finish here
					}
					// price starts with a digit, so the symbol trails: scan again from the end
					i = -1;
					symbolBuilder.setLength(0); // reset builder
					forward = false;
					foundSymbol = false;
				}
				else
				{
					symbolBuilder.append(c); // put symbol into builder
					foundSymbol = true;
				}
			}
		}

		return symbolBuilder.toString();
	}

	private String getPriceText()
	{
		// Falls back to basePrice as text until setPrice has run.
		return priceText != null ? priceText : String.valueOf(getBasePrice());
	}

	private int applyDiscount(int value)
	{
		// Scales by 1 plus the discount percentage and rounds: 200 at 25 percent gives 250.
		return (int) Math.round(value * ((double) getDiscountPercent() / 100 + 1));
	}

	public PurchaseItem(int id, String name, String subtitle, String imageName, String imageKey, float priceKit,
			String productId, Quest2 reward, int chanceLimit, int maxChances)
	{
		super(id);
		this.itemName = name;
		this.subtitle = subtitle;
		this.imageName = imageName;
		this.imageKey = imageKey;
		this.basePrice = priceKit;
		this.productId = productId;
		this.chanceLimit = chanceLimit;
		timedOffer = new CountdownItem(getId());
		// The counters and the quest are added with append under indexes 0 to 4; the item calls
		// flush() after changing them.
		purchaseCounter = append(new SecureInt(0));
		todayCounter = append(new SecureInt(1));
		subscriptionLeft = append(new SecureInt(2));
		pendingCounter = append(new SecureInt(3));
		quest = append(Quest2.create(4));
		quest.setReward(reward);
		this.maxChances = maxChances;
	}

	public String getTodayChancesText()
	{
		return TextUtils.format(RES.today_chances_2,
				TextUtils.format("%d/%d", todayCounter.getValue(), maxChances));
	}

	public int getPendingCount()
	{
		return pendingCounter.getValue();
	}

	/**
	 * soldOut is true only with a chance limit and chanceLimit below the discount; the return then
	 * gives true, otherwise true until the timed offer has run out, so packs without an offer can
	 * be bought (RewardedAdHelper.showAd) and an offer ends when its time does.
	 */
	public boolean isAvailable()
	{
		boolean soldOut = hasMaxChances() && chanceLimit < getDiscountPercent();
		return !soldOut ? !getTimedOffer().isFinished() : soldOut;
	}

	public boolean isTimedOfferActive()
	{
		// Active only with a discount of 75 percent or more, of either sign, and with between 1 ms
		// and 5 minutes (300,000 ms) of the offer left.
		if (Math.abs(getDiscountPercent()) >= 75)
		{
			long time = getTimedOffer().getRemainingMillis();
			if (time > 0 && time <= 5 * 60 * 1000)
			{
				return true;
			}
		}

		return false;
	}

	public boolean hasMaxChances()
	{
		return maxChances > 0;
	}

	public boolean isSubscription()
	{
		return subscriptionCount > 0;
	}

	public void setPrice(String price, long value, String units)
	{
		this.rawPrice = value;
		// The store value is in millionths: 1990000 becomes 1.99, shown as '1.99'.
		this.priceValue = value / 1_000_000.0;
		this.priceText = formatPrice(priceValue);
		// The symbol comes from the store's own string, while the amount text is rebuilt from the
		// number.
		this.currencySymbol = extractSymbol(price);
		this.unitText = units.toLowerCase() + " ";
		// Runs last because it reads priceValue.
		updateExchangePrice();
	}

	protected String formatPrice(double value)
	{
		// Locale.US fixes '.' as the decimal point, which the indexOf checks below rely on.
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		String text;
		// Below 1 the decimals are optional; from 1 upward two decimals are always shown, so 12.5
		// gives '12.50'.
		if (value < 1)
		{
			format.applyPattern("###,###,###,###.##");
			text = format.format(value);
		}
		else
		{
			format.applyPattern("###,###,###,###.00");
			text = format.format(value);
		}
		// From 1000 up the decimals are cut: 1234.5 becomes '1,234.50' and then '1,234'.
		if (value < 1000 || text.indexOf('.') <= 0)
		{
			return text;
		}
		else
		{
			return text.substring(0, text.indexOf('.'));
		}
	}

	public void collectDaily()
	{
		// Pending is zeroed and flushed before the points are added, so a second call pays
		// nothing.
		int pendingPoints = getPendingCount();
		if (pendingPoints > 0)
		{
			pendingCounter.setValue(0);
			pendingCounter.flush();
			GameData.getInstance().addBonusPoints(pendingPoints);
		}
	}

	public void resetPurchase()
	{
		// Starts a new period: today's count is cleared, and while subscription days are left one
		// is used up and dailyAmount is queued for collectDaily; otherwise nothing stays pending.
		todayCounter.setValue(0);
		if (subscriptionLeft.getValue() > 0)
		{
			subscriptionLeft.add(-1);
			pendingCounter.setValue(dailyAmount);
		}
		else
		{
			pendingCounter.setValue(0);
		}

		flush();
	}

	public void onPurchased()
	{
		CountdownItem timed = timedOffer;
		if (null != timed)
		{
			timed.collect();
		}
		purchaseCounter.add(1);
		if (DebugFlags.isEnabled())
		{
			// With debug flags enabled, a purchase also grants cash equal to the base price,
			// truncated.
			GameData.getInstance().addCash((int) getBasePrice());
		}
		if (hasMaxChances())
		{
			// Today's count only moves for packs with a daily limit.
			todayCounter.add(1);
		}
		if (isSubscription())
		{
			// Along with the payout queued here, each later resetPurchase that finds days left
			// queues one more, so a 30-day subscription yields one payout now and 29 from resets.
			subscriptionLeft.setValue(subscriptionCount - 1);
			pendingCounter.setValue(dailyAmount);
		}
		flush();
	}

	public PurchaseItem setDollarPricing(boolean dollarPricing)
	{
		this.dollarPricing = dollarPricing;
		return this;
	}

	public PurchaseItem setSubscription(int dailyAmount, int subscriptionCount)
	{
		this.dailyAmount = dailyAmount;
		this.subscriptionCount = subscriptionCount;
		return this;
	}

	public void updateFromData(TimedTask data)
	{
		// The offer is taken out of the manager while it is bound to the server time and local
		// clock, then added back; the exchange price is recomputed last because the offer's value
		// feeds getDiscountPercent.
		TimedEntityManager.getInstance().removeEntity(timedOffer);
		timedOffer.bind(data, GameData.getInstance().getServerTime(),
				TimedEntityManager.elapsedRealtime());
		TimedEntityManager.getInstance().addEntity(timedOffer);
		updateExchangePrice();
	}

	protected String joinText(String s, String s2)
	{
		return s + s2;
	}

	public void updateView(LabelPair labelPair)
	{
		labelPair.setTexts(getCurrencySymbol(), getPriceText(), getUnitText());
	}

	public boolean isPurchasable()
	{
		return hasRemaining() && !isSubscription();
	}

	public boolean hasRemaining()
	{
		// With a daily limit, remaining means today's count is below it; without one, it means no
		// subscription days are left.
		return hasMaxChances() ? todayCounter.getValue() < maxChances
				: subscriptionLeft.getValue() <= 0;
	}

	public int getDiscountPercent()
	{
		// Sources in order: the exchange discount, the timed offer, the subscription value ratio,
		// then chanceLimit.
		if (discountPercent > 0)
		{
			return discountPercent;
		}
		if (timedOffer.hasItem())
		{
			return timedOffer.getValue();
		}
		else if (isSubscription())
		{
			int value = getOverridePrice();
			// Example: dailyAmount 100 over 30 days is 3000; against a price of 1000 that is (3000
			// - 1000) * 100 / 1000 = 200 percent.
			return ((dailyAmount * subscriptionCount) - value) * 100 / value;
		}
		else
		{
			return chanceLimit;
		}
	}

	public String getProductId()
	{
		return productId;
	}

	public String getName()
	{
		return itemName;
	}

	public int getOverridePrice()
	{
		// The exchange amount if one was derived, else the quest's price.
		return overridePrice <= 0 ? quest.getPrice() : overridePrice;
	}

	public int getBasePriceValue()
	{
		// Subscriptions report 0; other packs scale getOverridePrice by the discount, so 300 at 20
		// percent gives 360.
		return isSubscription() ? 0 : applyDiscount(getOverridePrice());
	}

	public int getQuestValue()
	{
		return applyDiscount(quest.getBaseValue());
	}

	protected String getUnitText()
	{
		return unitText != null ? unitText : "$";
	}

	protected String getCurrencySymbol()
	{
		return currencySymbol != null ? currencySymbol : "$";
	}

	public CountdownItem getTimedOffer()
	{
		return timedOffer;
	}

	public String getImageName()
	{
		return imageName;
	}

	public String getImageKey()
	{
		return imageKey;
	}

	public double getPriceValue()
	{
		return priceValue;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public float getBasePrice()
	{
		return basePrice;
	}

	/** Subscription days still to be paid out; 0 for packs that are not subscriptions. */
	public int getExpireDays()
	{
		return subscriptionLeft.getValue();
	}

	public int getPurchaseCount()
	{
		return purchaseCounter.getValue();
	}

	public long getRawPrice()
	{
		return this.rawPrice;
	}

	public float getExactPriceRounded()
	{
		if (exactPrice > 0)
		{
			// Exchange amount per unit of quest price, truncated to two decimals: 400 / 300 is
			// 1.333, giving 1.33.
			return (int) (((float) exactPrice) * 1 / quest.getPrice() * 100) / 100f;
		}
		return this.basePrice;
	}

	public String getQuantityText()
	{
		// Subscriptions show the total over all days plus the day count; other packs show
		// getBasePriceValue.
		return TextUtils
				.format(RES.quantity_format_string,
						isSubscription()
								? TextUtils.format("%s%s",
										TimeUtils.formatWithCommas(
												dailyAmount * subscriptionCount),
										TextUtils.format(RES.purchase_subcribe_form,
												subscriptionCount))
								: TimeUtils.formatWithCommas(getBasePriceValue()));
	}

	public Quest2 getQuest()
	{
		return quest;
	}

	public String getSubscriptionText()
	{
		// Days paid so far over the total: 30 days with 28 left gives '(2/30)'.
		return isSubscription()
				? TextUtils.format("(%d/%d)", subscriptionCount - subscriptionLeft.getValue(),
						subscriptionCount)
				: "";
	}

	public String getDayLeftText()
	{
		// Shows the daily amount while hasRemaining holds, otherwise the days left; empty for
		// packs that are not subscriptions.
		return isSubscription() ? (hasRemaining()
				? TextUtils.format(RES.purchase_subcribe_des, TimeUtils.formatWithCommas(dailyAmount))
				: TextUtils.format(RES.day_left,
						TimeUtils.formatWithCommas(subscriptionLeft.getValue()))) : "";

	}
}
