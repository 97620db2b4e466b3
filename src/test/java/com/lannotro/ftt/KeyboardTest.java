/*
 * Checks FTTKeyboard's text fields through their handles: text, hint, length limit, font size,
 * placement under a scaled viewport, showing, hiding and removal. It also checks the input filter
 * and backspace handling of fields with and without Unicode.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.lannotro.story.MainActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardTest extends AppTestBase
{
	@Test
	public void textFieldFollowsTheEngine()
	{
		MainActivity activity = launch();
		// A first field is added and removed, so the field under test does not get the first
		// handle.
		FTTKeyboard.EnableTextfield(FTTKeyboard.AddTextfield(true), false, true);
		int handle = FTTKeyboard.AddTextfield(true);
		EditText field = FTTKeyboard.GetTextfield(handle).mEditText;
		// The field belongs to the activity and sits in its window's view tree.
		assertSame(activity, field.getContext());
		assertSame(activity.getWindow().getDecorView(), field.getRootView());

		FTTKeyboard.SetText(handle, "Striker");
		assertEquals("Striker", FTTKeyboard.GetText(handle));
		assertEquals(7, FTTKeyboard.GetTextLength(handle));
		FTTKeyboard.SetPlaceHolderText(handle, "Name");
		assertEquals("Name", field.getHint().toString());
		FTTKeyboard.SetMaximumCharacters(handle, 4);
		FTTKeyboard.SetText(handle, "Goalkeeper");
		// The four-character limit cuts later text: Goalkeeper becomes Goal.
		assertEquals("Goal", FTTKeyboard.GetText(handle));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FTTKeyboard.SetFontSize(handle, 10);
		// Font size is given in dp and scaled by the display density.
		assertEquals(10 * dm.density, field.getTextSize(), 0.01);

		// A viewport of half the screen makes both scales about 2. Position 10, 20 lands near 20,
		// 40, and size 100 by 30 near 200 by 60.
		FTTMainActivity.SetViewport(dm.widthPixels / 2, dm.heightPixels / 2);
		FTTKeyboard.SetTextFieldPosition(handle, 10, 20, 100, 30);
		float fScaleX = (float) dm.widthPixels / (dm.widthPixels / 2);
		float fScaleY = (float) dm.heightPixels / (dm.heightPixels / 2);
		assertEquals(10 * fScaleX, field.getX(), 0.01);
		assertEquals(20 * fScaleY, field.getY(), 0.01);
		assertEquals((int) (100 * fScaleX), field.getLayoutParams().width);
		assertEquals((int) (30 * fScaleY), field.getLayoutParams().height);

		FTTKeyboard.ShowKeyboard(handle);
		assertEquals(handle, FTTKeyboard.GetActiveTextfieldHandle());
		FTTKeyboard.ToggleKeyboard(handle);
		// Toggling the shown field hides it as INVISIBLE and sets the active handle to -1.
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertEquals(-1, FTTKeyboard.GetActiveTextfieldHandle());
		FTTKeyboard.ToggleKeyboard(handle);
		assertEquals(View.VISIBLE, field.getVisibility());
		// Visible stays false on the host even after the field is shown again.
		assertFalse(FTTKeyboard.Visible());

		FTTKeyboard.EnableTextfield(handle, false, false);
		assertEquals(View.GONE, field.getVisibility());
		FTTKeyboard.EnableTextfield(handle, true, false);
		assertEquals(View.VISIBLE, field.getVisibility());
		FTTKeyboard.EnableTextfield(handle, false, true);
		// Disabling with the second flag set removes the field. Handles are not reused, so the
		// next one is handle + 1.
		assertNull(FTTKeyboard.GetTextfield(handle));
		assertEquals(handle + 1, FTTKeyboard.AddTextfield(true));
	}

	@Test
	public void withoutUnicodeOnlyPlainCharactersGoInAndOneCharacterBackspaceIsDelKeys()
	{
		launch();
		EditText field = FTTKeyboard.GetTextfield(FTTKeyboard.AddTextfield(false)).mEditText;
		List<Integer> keys = new ArrayList<>();
		InputConnection connection = field.onCreateInputConnection(new EditorInfo());

		// A field without Unicode keeps only plain characters: é and ! are dropped, and the commit
		// still reports true.
		assertTrue(connection.commitText("\u00e91 b!Zz", 1));
		// A commit with no plain character left reports false and adds nothing.
		assertFalse(connection.commitText("\u00e9!?", 1));
		assertEquals("1 bZz", field.getText().toString());

		// A one-character backspace is handed to the window as DEL key events instead of deleting.
		shadowOf(Looper.getMainLooper()).idle();
		connection.deleteSurroundingText(1, 0);
		assertEquals("1 bZz", field.getText().toString());
		// Walks the main queue, emptied by the idle above, for the key events the backspace
		// posted.
		for (Message message = (Message) ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); message != null;
				message = ReflectionHelpers.getField(message, "next"))
		{
			if (message.obj instanceof KeyEvent)
				keys.add(((KeyEvent) message.obj).getKeyCode());
		}
		assertTrue(keys.size() > 0);
		assertEquals(Collections.nCopies(keys.size(), KeyEvent.KEYCODE_DEL), keys);
		// A two-character backspace deletes in the field itself and removes Zz.
		connection.deleteSurroundingText(2, 0);
		assertEquals("1 b", field.getText().toString());
		connection.setComposingText("\u00e9x", 1);
		// Finishing the composing text keeps only its plain part, x.
		connection.finishComposingText();
		assertEquals("1 bx", field.getText().toString());

		EditText unicode = FTTKeyboard.GetTextfield(FTTKeyboard.AddTextfield(true)).mEditText;
		unicode.onCreateInputConnection(new EditorInfo()).commitText("\u00e9!", 1);
		assertEquals("\u00e9!", unicode.getText().toString());
		// The filter is per field: the first field still refuses é after a Unicode field exists.
		assertFalse(connection.commitText("\u00e9", 1));
	}
}
