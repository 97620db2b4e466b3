/*
 * Gives the native layer on-screen text fields, each an EditText laid over the activity and named
 * by an integer handle. AddTextfield creates a container in a static list and returns its handle.
 * Each later call finds the container through GetTextfield and does its view work in a task posted
 * with runOnUiThread, while the list is guarded by the FTTKeyboard class lock. Initialise must be
 * called first, because AddTextfield and every method that posts UI work use the stored activity.
 * For fields that disallow Unicode, a wrapped InputConnection filters typed and composed text down
 * to ASCII letters, digits and space.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class FTTKeyboard
{

	/**
	 * Holds one field's state. The view is built later on the UI thread, so mEditText stays null
	 * until then.
	 */
	public static class EditTextContainer
	{
		/**
		 * A non-static inner class, so its input connection can read the container's mAllowUnicode
		 * through EditTextContainer.this; create it with container.new CustomEditText.
		 */
		public class CustomEditText extends AppCompatEditText{

			private class CustomInputConnection extends InputConnectionWrapper
			{
				public CustomInputConnection( InputConnection i_Connection, boolean i_bMutable )
				{
					super( i_Connection, i_bMutable );
				}

				/**
				 * Keeps only space (32), digits (48–57), A–Z (65–90) and a–z (97–122), so "Héllo
				 * 1!" commits "Hllo 1". If nothing is left, the commit is skipped and false is
				 * returned.
				 */
				@Override
				public boolean commitText(CharSequence i_sText, int newCursorPosition)
				{
					boolean bResult;

					if( EditTextContainer.this.mAllowUnicode )
					{
						bResult = super.commitText( i_sText, newCursorPosition );
					}
					else
					{
						StringBuilder sbAllowedText = new StringBuilder();
						for( int i = 0; i < i_sText.length(); ++i )
						{
							char cCharacter = i_sText.charAt( i );

							if( cCharacter == 32 || ( cCharacter >= 48 && cCharacter <= 57 ) || ( cCharacter >= 65 && cCharacter <= 90 ) || ( cCharacter >= 97 && cCharacter <= 122 ) )
							{
								sbAllowedText.append( cCharacter );
							}
						}

						if( sbAllowedText.length() > 0 )
						{
							bResult = super.commitText( sbAllowedText, newCursorPosition );
						}
						else
						{
							bResult = false;
						}
					}

					return bResult;
				}

				// Composing text is filtered like committed text, so finishing a composition
				// adds no disallowed character.
				@Override
				public boolean setComposingText( CharSequence i_sText, int newCursorPosition )
				{
					if( !EditTextContainer.this.mAllowUnicode )
					{
						StringBuilder sbAllowedText = new StringBuilder();
						for( int i = 0; i < i_sText.length(); ++i )
						{
							char cCharacter = i_sText.charAt( i );
							if( cCharacter == 32 || ( cCharacter >= 48 && cCharacter <= 57 ) || ( cCharacter >= 65 && cCharacter <= 90 ) || ( cCharacter >= 97 && cCharacter <= 122 ) )
							{
								sbAllowedText.append( cCharacter );
							}
						}
						// A composition that is filtered to nothing is still passed on as empty
						// text.
						i_sText = sbAllowedText;
					}
					return super.setComposingText( i_sText, newCursorPosition );
				}

				@Override
				public boolean sendKeyEvent( KeyEvent event )
				{
					// Only forwards the event; the backspace path below calls it so both key
					// events reach the wrapped connection.
					return super.sendKeyEvent( event );
				}

				// A single-character backspace is sent as delete key events
				@Override
				public boolean deleteSurroundingText( int i_beforeLength, int i_afterLength )
				{
					boolean bResult = true;

					if( i_beforeLength == 1 && i_afterLength == 0 )
					{
						// Returns true only if both events are accepted; && skips the up event
						// when the down event is rejected.
						bResult = sendKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL ) ) && sendKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL ) );
					}
					else
					{
						bResult = super.deleteSurroundingText( i_beforeLength, i_afterLength );
					}

					return bResult;
				}
			}

			public CustomEditText( Context i_Context )
			{
				super( i_Context );
			}

			@Override
			public InputConnection onCreateInputConnection( EditorInfo i_OutAttrs )
			{
				// Mutable true allows the wrapper's target connection to be replaced later.
				return new CustomInputConnection( super.onCreateInputConnection( i_OutAttrs ), true );
			}
		}

		EditTextContainer( int i_handle, boolean i_bAllowUnicode )
		{
			mHandle = i_handle;
			mAllowUnicode = i_bAllowUnicode;
		}

		CustomEditText mEditText;

		int mHandle; // Handle for Native  unique identifier
		boolean mAllowUnicode; // Tracks if Unicode is allowed in this field

		/**
		 * Kept so EnableTextfield can restore the hint after a disable has cleared it.
		 */
		String msPlaceholder;
		/**
		 * Last string from SetText; GetText returns it when the view is empty or not yet built.
		 */
		String msUserSetText;

		int mEnableState = -1;		//This is a tri state to make sure we setup the GUI session on the first enable
									//-1 means not set, 0 is disabled and 1 is enabled.
	}

	/**
	 * Guarded by the FTTKeyboard class lock, which both the synchronized blocks and the static
	 * synchronized GetTextfield take.
	 */
	private static ArrayList<EditTextContainer> mEditTextArray = new ArrayList<>();

	private static FTTMainActivity mActivity;

	/**
	 * Applied when a field is built and each time one is enabled, so an existing field picks up a
	 * new colour only at its next enable.
	 */
	private static int miTextColour = Color.WHITE;
	public static void SetTextColour( int i_iFTTColour )
	{
		miTextColour = i_iFTTColour;
	}

	/**
	 * Handles only ever increase, so a destroyed field's handle is never reused.
	 */
	private static int miNextHandle = 0;	//generate handles for the textfield
	/**
	 * Written by the focus listeners; -1 when no field has focus.
	 */
	private static int miCurrentTextHandle = -1; //track which textfield is being edited
	/**
	 * Shared by all fields; SetMaximumCharacters overwrites it whatever handle it is given.
	 */
	private static int miMaxChars = 512;

	/**
	 * Set by the Show and Hide UI tasks and by Visible; ToggleKeyboard decides from its current
	 * value.
	 */
	private static boolean mKeyboardVisible = false; //flag determines if the keyboard should be displayed or not

	/**
	 * The container is listed and its handle returned at once, possibly before the UI task has
	 * built the view; UI tasks posted afterwards from this thread run after that build.
	 */
	public static int AddTextfield( boolean i_bAllowUnicode )
	{
		EditTextContainer temp = new EditTextContainer( miNextHandle, i_bAllowUnicode );

		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					temp.mEditText = temp.new CustomEditText( mActivity );
					temp.mEditText.setGravity( Gravity.CENTER );
					temp.mEditText.setSingleLine( true );
					temp.mEditText.setTextColor( miTextColour );
					temp.mEditText.setPadding( 0, 0, 0, 0 );

					temp.mEditText.setBackgroundColor( Color.TRANSPARENT );

					temp.mEditText.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE );	//disable full screen and explicitly set the done action.
					temp.mEditText.setVisibility( View.VISIBLE );

					// Zero-size layout params; SetTextFieldPosition supplies the real size and
					// place.
					mActivity.addContentView( temp.mEditText, new ViewGroup.LayoutParams( 0, 0 ) );
					// 20 dp converted to pixels, for example 55 px at density 2.75.
					temp.mEditText.setTextSize( TypedValue.COMPLEX_UNIT_PX , pxFromDp( 20 ,mActivity.getApplicationContext() ) );

					temp.mEditText.setOnFocusChangeListener(
						new View.OnFocusChangeListener()
						{
							@Override
							public void onFocusChange( View v, boolean hasFocus )
							{
								if( hasFocus )
								{
									miCurrentTextHandle = temp.mHandle;
								}
								else
								{
									miCurrentTextHandle = -1;
								}
							}
						}
					);
				}
			}
		);

		synchronized( FTTKeyboard.class )
		{
			mEditTextArray.add( temp );
		}

		miNextHandle++;

		return temp.mHandle; //return the handle for native
	}

	//
	// This function is called by the native layer to set the enabled state of an EditText.
	// Disabling "removes" it from view. Destroying removes it from the editText array.
	//
	public static void EnableTextfield( int i_handle, boolean i_enable, boolean i_bDestroyTextfield )
	{
		EditTextContainer editTextContainer = GetTextfield( i_handle );
		if( editTextContainer != null )
		{
			// Skips only a request that repeats the current state without destroying: state 1 with
			// enable true, or state 0 with enable false. State -1 always passes, so the first call
			// sets the view up, and a destroy always passes.
			if( ( editTextContainer.mEnableState != 1 || !i_enable || i_bDestroyTextfield ) && ( editTextContainer.mEnableState != 0 || i_enable || i_bDestroyTextfield ) )
			{
				// Updated on the calling thread before the UI task runs, so a repeat arriving in
				// the meantime is already skipped.
				editTextContainer.mEnableState = i_enable ? 1 : 0;

				mActivity.runOnUiThread(
					new Thread(
						new Runnable()
						{
							@Override
							public void run()
							{
								//show or hide the textfield
								if( i_enable )
								{
									editTextContainer.mEditText.setVisibility(View.VISIBLE);
									editTextContainer.mEditText.setTextColor(miTextColour);
									editTextContainer.mEditText.setFocusableInTouchMode(true);
									editTextContainer.mEditText.setHint(editTextContainer.msPlaceholder);
								}
								else
								{
									editTextContainer.mEditText.setVisibility(View.GONE);
									editTextContainer.mEditText.setTextColor(Color.TRANSPARENT);
									editTextContainer.mEditText.setFocusable(false);
									editTextContainer.mEditText.setHint("");
								}


								if( i_bDestroyTextfield )
								{
									synchronized( FTTKeyboard.class )
									{
										for( int i = 0; i < mEditTextArray.size(); i++ )
										{
											EditTextContainer temp = mEditTextArray.get(i);
											if( temp.mHandle == i_handle )
											{
												// After removal, GetTextfield returns null for this
												// handle, so later calls with it do nothing and
												// GetText returns null.
												mEditTextArray.remove(i);
												break; //we found the correct EditTextContainer
											}
										}
									}
									// The view leaves the activity with its field.
									( ( ViewGroup ) editTextContainer.mEditText.getParent() ).removeView( editTextContainer.mEditText );
								}
							}
						}
					)
				);
			}
		}
	}

	//get which textfield is being edited. this is really the reverse of GetTextfield()
	public static int GetActiveTextfieldHandle()
	{
		return miCurrentTextHandle;
	}

	public static int GetMaximumCharacters()
	{
		return miMaxChars;
	}

	public static String GetText( int i_handle )
	{
		EditTextContainer temp = GetTextfield( i_handle );
		if( temp != null )
		{
			// An empty view falls back to the SetText string, so a field the user has cleared
			// reports that string instead of "".
			if( temp.mEditText != null && temp.mEditText.getText().length() <= 0 )
			{
				return temp.msUserSetText;
			}
			else
			{
				return temp.mEditText == null ? temp.msUserSetText : temp.mEditText.getText().toString();
			}
		}
		else
		{
			return null;
		}
	}

	public static int GetTextLength( int i_handle )
	{
		// Unknown handles give 0, through GetText returning null.
		String s = GetText( i_handle );
		if( s != null )
		{
			return s.length();
		}
		else
		{
			return 0;
		}
	}

	//get a textfield based on its handle
	public static synchronized EditTextContainer GetTextfield( int i_handle )
	{
		// Static synchronized takes the FTTKeyboard.class lock, the same one the list edits take.
		// Returns null for unknown or destroyed handles.
		for( int i = 0; i < mEditTextArray.size(); i++ )
		{
			EditTextContainer temp = mEditTextArray.get(i);
			if( temp.mHandle == i_handle )
			{
				return temp; //we found the correct EditTextContainer
			}
		}

		return null;
	}

	public static void HideKeyboard( final int i_handle )
	{
		// Hides the soft input, drops focus, makes the field invisible but keeps its layout space,
		// and tells the activity through hideKeyBoard. An unknown handle does nothing.
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						InputMethodManager imm = ( InputMethodManager ) mActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
						imm.hideSoftInputFromWindow( temp.mEditText.getWindowToken(), 0 );
						temp.mEditText.clearFocus();
						temp.mEditText.setVisibility( View.INVISIBLE );
						mKeyboardVisible = false;

						mActivity.hideKeyBoard();
					}
				}
			}
		);
	}

	public static void Initialise( FTTMainActivity i_Activity )
	{
		mActivity = i_Activity;
	}

	public static void SetFontSize( final int i_handle, final int i_iFontSize )
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						temp.mEditText.setTextSize( TypedValue.COMPLEX_UNIT_PX , pxFromDp( i_iFontSize ,mActivity.getApplicationContext() ) );
					}
				}
			}
		);
	}

	public static void SetMaximumCharacters( final int i_handle, final int i_characterCount )
	{
		miMaxChars = i_characterCount;

		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					InputFilter.LengthFilter editLimiter = new InputFilter.LengthFilter( i_characterCount );
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						// The length filter replaces every filter on the field.
						temp.mEditText.setFilters( new InputFilter[]{ editLimiter } );
					}
				}
			}
		);
	}

	public static void SetPlaceHolderText( final int i_handle, final String i_string )
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						temp.msPlaceholder = i_string;
						temp.mEditText.setHint( i_string );
						temp.mEditText.setHintTextColor( Color.GRAY );
					}
				}
			}
		);
	}

	public static void SetText( final int i_handle, final String i_string )
	{
		final EditTextContainer textfield = GetTextfield( i_handle );

		if( textfield != null )
		{
			// Stored at once on the calling thread, before the UI task sets the view text.
			textfield.msUserSetText = i_string;

			mActivity.runOnUiThread(
				new Runnable()
				{
					@Override
					public void run()
					{
						textfield.mEditText.setText( i_string, TextView.BufferType.NORMAL );
						// Moves the cursor to the end of the new text.
						textfield.mEditText.setSelection( textfield.mEditText.getText().length() );
					}
				}
			);
		}
	}

	//set the position of the textfield
	public static void SetTextFieldPosition( final int i_handle, final int i_x, final int i_y, final int i_width, final int i_height )
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						ViewGroup.LayoutParams params = temp.mEditText.getLayoutParams();

						DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();

						Log.d( "FTTKeyboard", "dm.widthPixels = " + dm.widthPixels );
						Log.d( "FTTKeyboard", "dm.heightPixels = " + dm.heightPixels );

						Log.d( "FTTKeyboard", "GetViewportWidth() = " + FTTMainActivity.GetViewportWidth() );
						Log.d( "FTTKeyboard", "GetViewportHeight() = " + FTTMainActivity.GetViewportHeight() );

						// Native positions are in viewport units. For example, a display width of
						// 2160 and a viewport of 1080 give a scale of 2, so x 100 becomes 200 px
						// and width 300 becomes 600. Width and height are truncated to int.
						float fScaleX = ( float ) dm.widthPixels / FTTMainActivity.GetViewportWidth();
						float fScaleY = ( float ) dm.heightPixels / FTTMainActivity.GetViewportHeight();

						// Scale to the screen
						temp.mEditText.setX( i_x * fScaleX );
						temp.mEditText.setY( i_y * fScaleY );
						params.width = ( int ) ( i_width * fScaleX );
						params.height = ( int ) ( i_height * fScaleY );

						temp.mEditText.setLayoutParams( params );
					}
				}
			}
		);
	}

	//set to visible and set focus
	public static void ShowKeyboard( final int i_handle )
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					EditTextContainer temp = GetTextfield( i_handle );
					if( temp != null )
					{
						temp.mEditText.setVisibility( View.VISIBLE );
						temp.mEditText.requestFocus();
						InputMethodManager imm = ( InputMethodManager ) mActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
						// SHOW_IMPLICIT requests the keyboard without forcing it.
						imm.showSoftInput( temp.mEditText, InputMethodManager.SHOW_IMPLICIT );

						mKeyboardVisible = true;
					}
				}
			}
		);
	}

	public static void ToggleKeyboard( final int i_handle )
	{
		// The flag changes inside UI tasks, so a Show or Hide that is still queued is not yet
		// reflected here.
		if( mKeyboardVisible )
		{
			HideKeyboard( i_handle );
		}
		else
		{
			ShowKeyboard( i_handle );
		}
	}

	public static boolean Visible()
	{
		Rect r = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame( r );

		// Treats the keyboard as shown when the visible frame ends more than 100 px above the
		// activity's default height. With a default height of 2000, a bottom of 1200 is below 1900
		// and gives true, while 1950 gives false.
		if( r.bottom < mActivity.GetDefaultHeight() - 100 )
		{
			mKeyboardVisible = true;
		}
		else
		{
			mKeyboardVisible = false;
		}

		return mKeyboardVisible;
	}

	static public float pxFromDp( float dp, Context i_Context )
	{
		// Multiplies by display density, so callers pass sizes in dp.
		return dp * i_Context.getResources().getDisplayMetrics().density;
	}
}
