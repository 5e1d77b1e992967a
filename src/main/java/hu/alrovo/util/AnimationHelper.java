package hu.alrovo.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper
{
	private static final int DURATION = 500;
	private static final int FAST_DURATION = 200;

	public static Animation fadeInAnimation()
	{
		return alpha(0, 1, DURATION);
	}

	public static Animation fadeOutAnimation()
	{
		return alpha(1, 0, DURATION);
	}

	public static Animation fadeInFastAnimation()
	{
		return alpha(0, 1, FAST_DURATION);
	}

	public static Animation fadeOutFastAnimation()
	{
		return alpha(1, 0, FAST_DURATION);
	}

	public static Animation inFromTopAnimation()
	{
		return slide(0, 0, -1, 0);
	}

	public static Animation outToTopAnimation()
	{
		return slide(0, 0, 0, -1);
	}

	public static Animation inFromBottomAnimation()
	{
		return slide(0, 0, 1, 0);
	}

	public static Animation outToBottomAnimation()
	{
		return slide(0, 0, 0, 1);
	}

	public static Animation inFromLeftAnimation()
	{
		return slide(-1, 0, 0, 0);
	}

	public static Animation outToLeftAnimation()
	{
		return slide(0, -1, 0, 0);
	}

	private static Animation alpha(float from, float to, int duration)
	{
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(duration);
		return animation;
	}

	// values are fractions of the parent's size
	private static Animation slide(float fromX, float toX, float fromY, float toY)
	{
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
