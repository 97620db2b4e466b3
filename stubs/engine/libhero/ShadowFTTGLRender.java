/*
 * Stand-in for libHero's FTTGLRender.nativeInit, which is not rebuilt here: it records the call in
 * ShadowFTTJNI's record.
 */
package libhero;

import com.lannotro.ftt.FTTGLRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FTTGLRender.class)
public class ShadowFTTGLRender
{
	@Implementation
	protected static void nativeInit(int w, int h)
	{
		ShadowFTTJNI.record("nativeInit", w, h);
	}
}
