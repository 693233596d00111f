/*
 * Screen that edits an existing currency or creates a new one, chosen by the "editmode" intent
 * extra. onCreate fills the form either from the shared current object in vdata or from a fresh
 * Currency. A watcher on the key field uppercases the input and updates the rate label and title.
 * The save and cancel buttons and the options menu all go through onClick, where save checks the
 * rate, the key and duplicates before handing the object to CurrencyLogic. Deletion is confirmed
 * through a dialog whose answer arrives in onActivityResult.
 */
package com.jaltenia.money.activities.Currency;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

public class CurrencyView extends BaseActivity implements View.OnClickListener {
	Button b_cancel, b_save;
	EditText edit_name, edit_rate, edit_key;
	TextView tv_key, tv_rate;
	CheckBox check_f, check_m;

	// Currency - редактируемая валюта
	// logic - логика для валюты
	Currency currency;
	CurrencyLogic logic;

	ImageView iv_key;
	View v_key;

	// Режим редактирования (Редактирование, создание)
	public final static int ModeEdit = 0;
	public final static int ModeAdd = 1;
	private int editMode;
	
	// Настраиваем меню
	private final int MenuDelete = Menu.FIRST;
	private final int MenuSave = Menu.FIRST + 3;
	private final int MenuCancel = Menu.FIRST + 4;

	// Константы диалоговых окон
	private final int DialogId_DeleteCurrency = 556;

	/**
	 * Set to false only just before finishing after a successful add or edit.
	 */
	boolean backOrCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.currency_view);

		b_cancel = (Button) findViewById(R.id.button_currency_view_cancel);
		b_cancel.setOnClickListener(this);
		b_save = (Button) findViewById(R.id.button_currency_view_save);
		b_save.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_currency_view_name);
		edit_rate = (EditText) findViewById(R.id.edit_currency_view_rate);
		Util.setEditTextInputDouble(edit_rate);
		check_f = (CheckBox) findViewById(R.id.check_currency_view_inthefavorites);
		check_m = (CheckBox) findViewById(R.id.check_currency_view_setmain);
		tv_key = (TextView) findViewById(R.id.label_currency_view_key);
		edit_key = (EditText) findViewById(R.id.edit_currency_view_key);
		edit_key.addTextChangedListener(new TextWatcher() {
			// Пропускаем вызов, вызванный собственным setText
			boolean flag=true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The setText below fires this watcher again, so flag is cleared first and that
				// nested call only sets it back instead of uppercasing a second time.
				if (flag){
					if (edit_key.getText().length()>0){
						// setText moves the cursor, so its position is saved here and restored
						// afterwards; for example, typing "usd" becomes "USD" and the label reads
						// "1<default symbol>/1USD:".
						int p=edit_key.getSelectionStart();
						flag=false;
						edit_key.setText(edit_key.getText().toString().toUpperCase());
						tv_rate.setText("1"+ vdata.dbprovider.getDefaultCurrency().getSymbol()+"/1"+edit_key.getText()+":");
						setTitle(edit_key.getText());
						edit_key.setSelection(p);
					}
				} else{
					flag=true;
				}
			}
		});
		iv_key = (ImageView) findViewById(R.id.imageview_currency_key);
		v_key = findViewById(R.id.view_currency_key_background);
		tv_rate = (TextView) findViewById(R.id.label_currency_view_rate);

		//Логика
		int value = getIntent().getExtras().getInt("editmode");
		
		//Если добавление
		if (value != ModeEdit) {
			// Any extra value other than 0 is treated as add mode, and the rate label shows "?"
			// until a key is typed.
			tv_rate.setText("1"+ vdata.dbprovider.getDefaultCurrency().getSymbol()+"/1?:");
			editMode = ModeAdd;
			currency = new Currency(getApplicationContext());
			// Marks the new currency as user-defined, which the later checks use to keep the key
			// editable.
			currency.setIsGeneral(0);
			edit_key.setVisibility(View.VISIBLE);
			tv_key.setVisibility(View.INVISIBLE);
		//
		//Если редактирование
		} else {
			editMode = ModeEdit;
			//Получаем валюту
			currency = (Currency) vdata.getCurrentObject();
			
			// Установка значения
			edit_name.setText(currency.getName());
			edit_rate.setText(""+currency.getRateStringLong());
			tv_rate.setText("1"+ vdata.dbprovider.getDefaultCurrency().getSymbol()+"/1"+currency.getSymbol()+":");

			// Если это основная валюта
			if (currency.getIsDefault() == 1) {
				// The default currency's rate and main flag cannot be changed here.
				edit_rate.setEnabled(false);
				check_m.setEnabled(false);
			}

			// User currencies (general == 0) get the editable key field; built-in ones show the
			// key as fixed text with their image.
			if (currency.getIsGeneral() == 0) {
				edit_key.setVisibility(View.VISIBLE);
				tv_key.setVisibility(View.INVISIBLE);
				// This setText runs the key watcher, which uppercases the key and sets the rate
				// label and title.
				edit_key.setText(currency.getPrimaryKey());
			} else {
				tv_key.setText(currency.getPrimaryKey());
				iv_key.setBackgroundDrawable(currency.getImage());
			}

			if (currency.getIsFavorite() == 1) {
				check_f.setChecked(true);
			} else {
				check_f.setChecked(false);
			}

			if (currency.getIsDefault() == 1) {
				check_m.setChecked(true);
			}
			// Устанавливаем заголовок в виде ключа валюты
			setTitle(currency.getPrimaryKey());
		}

		if (currency.getIsGeneral() == 0)
			v_key.setVisibility(View.INVISIBLE);

		// Looked up once here; every save, delete and reload below goes through this logic object.
		logic = (CurrencyLogic) vdata.dbprovider
				.getLogicForType(CurrencyLogic.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		// Delete is offered only for a user currency that is not the default and only in edit mode
		// (0 is ModeEdit).
		if (currency.getIsGeneral() == 0) {
			if (currency.getIsDefault() == 0) {
				if ( editMode == 0)
					menu.add(0, MenuDelete, 0,
							getString(R.string.DeleteShortButtonTitle)).setIcon(
							android.R.drawable.ic_menu_delete);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuDelete:
			// Отобразить диалоговое окно на удаление
			Alert.ShowDialog(
					this,
					getString(R.string.dialog_delete_item) + " "
							+ currency.getPrimaryKey() + "?", null,
					new String[] {
							getResources().getString(R.string.OkButtonTitle),
							getResources().getString(R.string.CancelButtonTitle) },
					DialogId_DeleteCurrency);
			break;
		case MenuSave:
			// The menu items reuse the button handling by passing the matching button to onClick.
			onClick(b_save);
			break;
		case MenuCancel:
			onClick(b_cancel);
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case DialogId_DeleteCurrency:
     	   // Да
            if (resultCode == 0) {
			// A result code of 0 deletes the currency and closes the screen; any other result
			// leaves it open.
			logic.deleteObject(currency);
			finish();
            }
            break;
        default:
            break;
            }
	}

	@Override
	public void onClick(View v) {
		// Сохранить изменения
		if (v == b_save) {
			// Берем описание
			currency.setName(edit_name.getText().toString());
			// Если пользовательская валюта
			if (currency.getIsGeneral() == 0) {
				//устанавливаем символ из введенного поля, ключ - только при добавлении
				currency.setSymbol(edit_key.getText().toString().toUpperCase());
				// 1 is ModeAdd: the symbol is always taken from the key field, but the key itself
				// is set only when adding.
				if (editMode == 1)
					currency.setKey(edit_key.getText().toString().toUpperCase());
			}

			currency.setName(edit_name.getText().toString());

			// Берем курс из поля, приводим к нужному формату
			Double tmp;
			try {
				// Text that does not parse, such as an empty field, becomes 0.0 so it fails the
				// positive-rate check below.
				tmp = Double.valueOf(edit_rate.getText().toString());
			} catch (NumberFormatException e) {
				tmp = 0.0;
			}

			// A rate of zero or less shows an alert and returns without saving, although the name
			// and symbol were already written to the object above.
			if (tmp <= 0) {
				Alert.ShowDialog(
						this, // Активность текущая
						getString(R.string.dialog_currency_rate_is_null), // Сообщение
						null,
						new String[] { getResources().getString(
								R.string.OkButtonTitle) }, // текст на кнопках
						0); // ID окна
				return;
			} else {
				currency.setRate(tmp);
			}

			// Проверка на наличие в справочнике такого же элемента
			String pk = logic.checkCurrencyForExisting(currency.getPrimaryKey());

			// проверка избранное или нет, сеттим значения полей
			if (check_f.isChecked()) {
				currency.setIsFavority(1);
			} else {
				currency.setIsFavority(0);
			}
			if (check_m.isChecked()) {
				// Если стоит галка
				currency.setIsDefault(1);
			} else {
				// Если не стоит галка
				currency.setIsDefault(0);
			}
			// Проверка, все ли заполнили
			if ((currency.getIsGeneral() == 0 && edit_key.getText().length() == 0)) {
				// Only user currencies need a key; an empty key stops the save with an alert.
				Alert.ShowDialog(this, getString(R.string.ErrorEmptyGuideItem),
						null,
						new String[] { getString(R.string.OkButtonTitle) },
						0);
				return;
			}

			// Проверка
			if (editMode == ModeEdit) {
				// In edit mode, a match on the currency's own key is the currency itself, so
				// editing "EUR" and finding "EUR" still saves; a different key means a duplicate.
				if (pk == null || pk.compareTo(currency.getPrimaryKey()) == 0) {
					// Сохраняем изменения
					logic.editObject(currency);
					backOrCancel = false;
					finish();
				} else {
					Alert.ShowDialog(this,
							getString(R.string.ErrorRepeatGuideItem), null,
							new String[] { getString(R.string.OkButtonTitle) },
							0);
				}
			} else {
				// When adding, any non-empty match means the key is already taken.
				if (pk == null || pk.length() <= 0) {
					logic.addObject(currency);
					backOrCancel = false;
					finish();
				} else {
					Alert.ShowDialog(this,
							getString(R.string.ErrorRepeatGuideItem), null,
							new String[] { getString(R.string.OkButtonTitle) },
							0);
				}
			}
		} else {
			// Отмена
			if (v == b_cancel) {
				// Cancelling an edit asks the logic to reload the currency before closing; nothing
				// is done when adding.
				if (editMode == ModeEdit)
					logic.reloadObject(currency);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key gets the same reload as cancel, then the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editMode == ModeEdit)
				logic.reloadObject(currency);
		}
		return super.onKeyDown(keyCode, event);
	}
}
