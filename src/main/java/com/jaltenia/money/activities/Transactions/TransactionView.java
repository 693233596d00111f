/*
 * Drives the Android screen for adding or editing one transaction, and for registering a template
 * as a real entry. onCreate reads the mode and class-type index from the intent extras, wires the
 * rows and fields, and fills them from the current object or from defaults. Pickers started with
 * startActivityForResult hand their choice back through the shared vdata store, and
 * onActivityResult routes it into the rows. After every change to the type, balance item or mode,
 * buildAppearance re-lays out the screen. clickDone and clickRegister validate the visible fields,
 * copy them into a Transaction and pass it to TransactionLogic.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyConverterView;
import com.jaltenia.money.activities.guides.Category.CashFlowListView;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.activities.guides.payee.PayeeListView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

/**
 * The screen is its own click listener: every row and button sets this activity as its listener,
 * and onClick dispatches on the view reference.
 */
public class TransactionView extends BaseActivity implements View.OnClickListener {

	/**
	 * Row containers whose visibility and RelativeLayout BELOW rules are rewritten by
	 * buildAppearance. Several of them are the same objects as the SimpleRow fields, assigned in
	 * onCreate.
	 */
	View rowTransactionType;
	View rowInterest;
	View rowPrincipal;
	View rowExtraPayment;
	View rowDateTime;
	View rowCategory;
	View rowCashFlow1;
	View rowBalance;
	View rowPrice;
	View rowQuantity;
	View rowAmount1;
	View rowSecondCashFlow;
	View rowAmount2;

	MyImageScaleButton b_date;
	MyImageScaleButton b_time;
	ImageButton b_amount1_calc;
	ImageButton b_amount2_calc;
	MyImageScaleButton sr_mode;

	/**
	 * Numeric inputs. All except edit_quantity are set up for decimal input, and edit_quantity for
	 * unsigned integers, so the save paths can parse them with Double.parseDouble and
	 * Integer.parseInt.
	 */
	EditText edit_amount1;
	EditText edit_amount2;
	EditText edit_extra;
	EditText edit_interest;
	EditText edit_price;
	EditText edit_principal;
	EditText edit_quantity;
	EditText edit_description;

	TextView tv_description;
	TextView tv_amount1_symbol;
	TextView tv_amount2_symbol;
	TextView tv_price_symbol;
	TextView tv_principal_symbol;
	TextView tv_extra_symbol;

	/**
	 * flag_description decides whether buildAppearance shows the description label and field. It
	 * starts true only when the loaded description is non-empty.
	 */
	boolean flag_pictures;
	boolean flag_description;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_DATE = 1;
	static final int DATE_DIALOG_TIME = 2;

	/**
	 * Request codes for startActivityForResult. Each onActivityResult case below is keyed on one
	 * of these, except the category picker, which uses CategoryListItems.RequestCode.
	 */
	private final int RequestCodeClassType = 3;
	private final int RequestCodePayee = 4;
	private final int RequestCodeCashFlow1 = 5;
	private final int RequestCodeCashFlow2 = 6;
	private final int RequestCodeAssets = 7;
	private final int RequestCodeLiabilities = 8;
	private final int RequestCodeIncrease = 9;
	private final int RequestCodeOther = 10;
	private final int RequestCodeDelete = 11;
	private final int RequestCodeRegisterSuccesful = 12;
	private final int RequestCodeConverter1 = 13;
	private final int RequestCodeConverter2 = 14;

	/**
	 * Options-menu item ids, offset from Menu.FIRST so that each is distinct and non-zero.
	 */
	private final int MenuSave = Menu.FIRST;
	private final int MenuCancel = Menu.FIRST + 1;
	private final int MenuDelete = Menu.FIRST + 2;
	private final int MenuDescription = Menu.FIRST + 3;
	private final int MenuPicture = Menu.FIRST + 4;
	private final int MenuRegister = Menu.FIRST + 5;

	/**
	 * Values of the "editMode" intent extra. ModeEdit loads vdata's current object, and any other
	 * value builds a new Transaction.
	 */
	public static final int ModeEdit = 1;
	public static final int ModeAdd = 2;

	/**
	 * spinner_items holds the labels for the class-type choice. transaction_select is the chosen
	 * index: 0 saves with transaction class type 0, and any other index saves with 4.
	 */
	String[] spinner_items;
	private int transaction_select;

	/**
	 * Selector rows for transaction type, category, first and second cash flow, balance item
	 * (asset or liability), class type and payee. Each holds the selected object through getItem
	 * and setItem.
	 */
	SimpleRow srTT;
	SimpleRow srCat;
	SimpleRow srAcc1;
	SimpleRow srAcc2;
	SimpleRow srBal;
	SimpleRow srCT;
	SimpleRow srP;

	Button b_done;
	Button b_revert;
	Button b_register;

	/**
	 * The transaction's date and time, changed in place by the picker listeners and written to the
	 * transaction on save.
	 */
	Date date;

	/**
	 * Loaded from the edited transaction, and set from the answer to the balance-change question
	 * in onActivityResult. clickDone writes the assets flag for identifiers below 5 and the
	 * liabilities flag otherwise.
	 */
	boolean flag_increase_assets = false;
	boolean flag_increase_liabilities = false;

	/**
	 * Stash of the balance selection and the price and quantity text. It lets a switch from an
	 * asset type to a non-asset type and back restore what was entered, and the same for
	 * liabilities.
	 */
	Assets assets_item;
	String assets_price;
	String assets_quantity;
	Liabilities liabilities_item;
	String liabilities_price;
	String liabilities_quantity;

	/**
	 * Context-menu item ids for the payee row. They stay below 100 so they do not clash with the
	 * offset ranges used for the mode and type menus.
	 */
	private final int ContextMenuPayeeSelect = 1;
	private final int ContextMenuPayeeEmpty = 2;

	/**
	 * The object being edited. In edit mode it is vdata's current object itself, so the setters
	 * called on save change it in place.
	 */
	Transaction transaction;
	int editMode;
	/**
	 * Stays true until the user types a second amount that differs from the first. While true,
	 * amount 1 is mirrored into amount 2 for identifier 2.
	 */
	boolean amount2NotUserChanged;

	// false once the transaction has been saved; otherwise it is reloaded on destroy
	boolean backOrCancel = true;

	/**
	 * Logic objects fetched from vdata.dbprovider by class. transactionLogic is assigned last in
	 * onCreate, so only the event handlers use it.
	 */
	ClassTypeLogic classTypeLogic;
	TransactionTypeLogic transactionTypeLogic;	
	TransactionLogic transactionLogic;
	OnPerformer[] cashFlowTargets = new OnPerformer[3];

	/**
	 * spinner_items is built before super.onCreate, and the intent extras are read without a null
	 * check, so callers must always supply "editMode" and "classTypeTransacton".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		spinner_items = new String[] { getString(R.string.TransactionClassTypeRegistered),
				getString(R.string.TransactionClassTypeTemplate) };

		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_view);

		Bundle b = getIntent().getExtras();
		this.editMode = b.getInt("editMode");
		transaction_select = b.getInt("classTypeTransacton");

		srTT = (SimpleRow) findViewById(R.id.row_simple_transaction_type);
		srCat = (SimpleRow) findViewById(R.id.row_simple_category);
		srAcc1 = (SimpleRow) findViewById(R.id.row_simple_cashflow1);
		srAcc2 = (SimpleRow) findViewById(R.id.row_simple_cashflow2);
		srBal = (SimpleRow) findViewById(R.id.row_simple_balance);
		srCT = (SimpleRow) findViewById(R.id.row_simple_class_type);
		srP = (SimpleRow) findViewById(R.id.row_simple_payee);

		b_done = (Button) findViewById(R.id.button_transaction_view_save);
		b_revert = (Button) findViewById(R.id.button_transaction_view_cancel);
		b_register = (Button) findViewById(R.id.button_transaction_view_register);

		b_date = (MyImageScaleButton) findViewById(R.id.label_row_simple_date);
		b_time = (MyImageScaleButton) findViewById(R.id.label_row_simple_time);
		b_amount1_calc = (ImageButton) findViewById(R.id.button_amount1);
		b_amount2_calc = (ImageButton) findViewById(R.id.button_amount2);
		sr_mode = (MyImageScaleButton) findViewById(R.id.sr_transaction_view_select_mode);

		edit_amount1 = (EditText) findViewById(R.id.edit_transaction_amount1);
		edit_amount2 = (EditText) findViewById(R.id.edit_transaction_amount2);
		edit_extra = (EditText) findViewById(R.id.edit_transaction_extra);
		edit_interest = (EditText) findViewById(R.id.edit_transaction_interest);
		edit_price = (EditText) findViewById(R.id.edit_transaction_price);
		edit_principal = (EditText) findViewById(R.id.edit_transaction_principal);
		edit_quantity = (EditText) findViewById(R.id.edit_transaction_quantity);
		edit_description = (EditText) findViewById(R.id.edit_transaction_view_description);

		// The input filters keep the amount fields numeric, which the parse calls in the save
		// paths depend on.
		Util.setEditTextInputDouble(edit_amount1);
		Util.setEditTextInputDouble(edit_amount2);
		Util.setEditTextInputDouble(edit_extra);
		Util.setEditTextInputDouble(edit_interest);
		Util.setEditTextInputDouble(edit_price);
		Util.setEditTextInputDouble(edit_principal);
		Util.setEditTextInputUInt(edit_quantity);

		tv_description = (TextView) findViewById(R.id.label_transaction_view_description);
		tv_amount1_symbol = (TextView) findViewById(R.id.label_transaction_amount1_symbol);
		tv_amount2_symbol = (TextView) findViewById(R.id.label_transaction_amount2_symbol);
		tv_price_symbol = (TextView) findViewById(R.id.label_transaction_price_symbol);
		tv_principal_symbol = (TextView) findViewById(R.id.label_transaction_principal_symbol);
		tv_extra_symbol = (TextView) findViewById(R.id.label_transaction_extra_symbol);

		// The generic row references alias the SimpleRows, so buildAppearance can treat both kinds
		// of row the same way.
		rowTransactionType = srTT;
		rowCategory = srCat;
		rowCashFlow1 = srAcc1;
		rowBalance = srBal;
		rowSecondCashFlow = srAcc2;
		rowPrice = findViewById(R.id.row_simple_price);
		rowQuantity = findViewById(R.id.row_simple_quantitative);
		rowAmount1 = findViewById(R.id.row_simple_amount1);
		rowAmount2 = findViewById(R.id.row_simple_amount2);
		rowInterest = findViewById(R.id.row_simple_interest);
		rowPrincipal = findViewById(R.id.row_simple_principal);
		rowExtraPayment = findViewById(R.id.row_simple_extra);
		rowDateTime = findViewById(R.id.row_simple_datetime);

		srTT.setOnClickListener(this);
		srCat.setOnClickListener(this);
		srAcc1.setOnClickListener(this);
		srAcc2.setOnClickListener(this);
		srBal.setOnClickListener(this);
		srCT.setOnClickListener(this);
		srP.setOnClickListener(this);
		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);
		b_register.setOnClickListener(this);
		b_date.setOnClickListener(this);
		b_time.setOnClickListener(this);

		b_amount1_calc.setOnClickListener(this);
		b_amount2_calc.setOnClickListener(this);
		sr_mode.setOnClickListener(this);

		// Each SimpleRow is told which logic class backs its item. srBal gets its class later,
		// when a type with an asset or liability balance is chosen.
		srTT.setLogicClass(TransactionTypeLogic.class);
		srCat.setLogicClass(CategoryLogic.class);
		srAcc1.setLogicClass(CashFlowLogic.class);
		srAcc2.setLogicClass(CashFlowLogic.class);
		srCT.setLogicClass(ClassTypeLogic.class);
		srP.setLogicClass(PayeeLogic.class);

		sr_mode.setDrawables(R.drawable.edit_top, R.drawable.edit_top_press, R.drawable.edit_top_foc);

		srTT.setTopBackgrounds();
		srCat.setMiddleBackgrounds();
		srAcc1.setMiddleBackgrounds();
		srAcc2.setMiddleBackgrounds();
		srBal.setMiddleBackgrounds();
		srCT.setMiddleBackgrounds();
		srP.setBottomBackgrounds();

		srAcc1.setEmptyText(getString(R.string.CashFlowCellName));
		srAcc2.setEmptyText(getString(R.string.SecondCachFlowCellName));
		srCat.setEmptyText(getString(R.string.CategoryTypeName));
		srP.setEmptyText(getString(R.string.PayeeTitle));

		// These rows hold model objects that carry a currency, and the code later reads their
		// currency through BaseModelObject casts.
		srAcc1.setIsModelObject(true);
		srAcc2.setIsModelObject(true);
		srBal.setIsModelObject(true);

		classTypeLogic = (ClassTypeLogic) vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
		
		// New and edited transactions both start with the default class type. In edit mode it is
		// overwritten by the transaction's own class type.
		srCT.setItem(classTypeLogic.getDefaultClassType());

		// Mirroring starts enabled. Filling amount 2 from the transaction in edit mode does not
		// turn it off when the two saved sums are equal.
		amount2NotUserChanged = true;

		edit_amount1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors only for transaction type identifier 2, and only if amount 2 has not
				// been changed by hand. Typing "12" into amount 1 then writes "12" into amount 2.
				if (((TransactionType) srTT.getItem()).getIdentifier() == 2 && amount2NotUserChanged == true) {
					BaseModelObject ac1 = (BaseModelObject) srAcc1.getItem();
					BaseModelObject ac2 = (BaseModelObject) srAcc2.getItem();
					// The copy is skipped only when both cash flows are set and their currency
					// objects differ by reference, since the amounts would then be in different
					// currencies.
					if (ac1 == null || ac2 == null || ac1.getCurrency() == ac2.getCurrency()) {
						edit_amount2.setText(edit_amount1.getText());
					}
				}
			}
		});
		edit_amount2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The mirror write itself fires this watcher, but the texts are then equal, so the
				// flag stays set. Once amount 2 differs from amount 1, for example "15" against
				// "12", mirroring stops for good.
				if (edit_amount1.getText().toString().compareTo(edit_amount2.getText().toString()) != 0) {
					amount2NotUserChanged = false;
				}
			}
		});

		transactionTypeLogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);

		// The mode label is indexed by transaction_select, so the extra must be a valid index into
		// spinner_items (0 or 1).
		sr_mode.setText(spinner_items[transaction_select]);
		sr_mode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_btn_round_more_normal, 0);
		sr_mode.setPadding(16, 14, 6, 6);

		// The transaction-type row opens a context menu instead of a list screen, so its arrow
		// image is hidden.
		srTT.setStrelkaImageVisible(View.INVISIBLE);

		setTitle(R.string.label_transaction);

		// In edit mode the type and mode can't be changed. When transaction_select is above 0
		// every selector is also locked, and the register button becomes the main action.
		if (editMode == ModeEdit) {
			transaction = (Transaction) vdata.getCurrentObject();
			srTT.setEnabled(false);
			sr_mode.setEnabled(false);
			if (transaction_select > 0) {
				srAcc1.setEnabled(false);
				srAcc2.setEnabled(false);
				srBal.setEnabled(false);
				srCat.setEnabled(false);
				srP.setEnabled(false);
				srCT.setEnabled(false);
				// Done and cancel are narrowed to 90 before the register button is made visible.
				b_done.getLayoutParams().width = 90;
				b_revert.getLayoutParams().width = 90;
				b_register.setVisibility(View.VISIBLE);
			}

			srAcc1.setItem(transaction.getCashFlow());
			srAcc2.setItem(transaction.getSecondCashFlow());
			// Both balance kinds share srBal. The asset takes precedence, and the liability is
			// used only when the transaction has no asset.
			if (transaction.getAssets() != null) srBal.setItem(transaction.getAssets());
			else srBal.setItem(transaction.getLiabilities());
			srCat.setItem(transaction.getCategory());
			srCT.setItem(transaction.getClassType());
			srP.setItem(transaction.getPayee());
			srTT.setItem(transaction.getTransactionType());
			flag_increase_assets = flag_increase_liabilities = transaction.getIsBalanceChange();

			// Amount 2 is filled after amount 1, so the mirroring watcher has already copied
			// amount 1. This write then replaces the copy with the stored second sum.
			edit_amount1.setText(Util.getDoubleStringLong(transaction.getSum()));
			edit_amount2.setText(Util.getDoubleStringLong(transaction.getSecondSum()));
			edit_description.setText(transaction.getDescription());
			edit_extra.setText(Util.getDoubleStringLong(transaction.getExtraPayment()));
			edit_interest.setText(Util.getDoubleStringLong(transaction.getInterest()));
			// Price and second amount both come from getSecondSum. That one field holds the unit
			// price for balance types and the second amount for identifier 2.
			edit_price.setText(Util.getDoubleStringLong(transaction.getSecondSum()));
			edit_principal.setText(Util.getDoubleStringLong(transaction.getPrincipal()));
			// A stored count of 0 keeps the layout's "0".
			if (transaction.getCount() != 0) {
				edit_quantity.setText("" + transaction.getCount());
			}
			// Only transaction class type 0 keeps its stored date. Any other class type starts
			// from the current time, so registering uses the moment of registration.
			if (transaction.getTransactionClassType() == Transaction.TransactionClassTypeRegistered) date = transaction
					.getDate();
			else date = new Date();
		} else {
			// A new transaction starts with type identifier 0. A category passed in through vdata
			// with flow type 1 switches it to identifier 1 and fills its default cash flow.
			srTT.setItem(transactionTypeLogic.getTransactionTypeByIdentifier(0));
			
			transaction = new Transaction();
			date = new Date();
			Category category = vdata.getCategory();

			if (category != null) {
				if (category.getDefaultCashFlow() != null) {
					srAcc1.setItem(category.getDefaultCashFlow());
				}
				srCat.setItem(category);
				if (category.getFlowType() == Category.FlowTypeIn) {
					srTT.setItem(transactionTypeLogic.getTransactionTypeByIdentifier(1));
				}
			}
			// When no default cash flow came from the category, the last used cash flow is taken.
			// It is used only if it is not deleted and has balance type 0 or an attached balance
			// object.
			if (category == null || category.getDefaultCashFlow() == null) {
				CashFlowLogic cashFlowLogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
				CashFlow c = cashFlowLogic.getLastCashFlow(this);
				if (c != null && (c.getBalanceType() == 0 || c.getBalanceObject() != null)
						&& !c.getIsDeleted()) {
					srAcc1.setItem(c);
				}
			}			
		}

		refreshAmount1Symbol();
		refreshAmount2Symbol();
		refreshExtraPrincipalPriceSymbol();

		// The stash starts with no balance item and the current price and quantity text, so a
		// first switch to an asset or liability type restores empty or loaded values.
		assets_item = null;
		assets_price = edit_price.getText().toString();
		assets_quantity = edit_quantity.getText().toString();
		liabilities_item = null;
		liabilities_price = edit_price.getText().toString();
		liabilities_quantity = edit_quantity.getText().toString();

		flag_pictures = false;
		// The description area starts expanded only if there is existing text.
		flag_description = !(edit_description.getText().length() == 0);
		fillTextDate();

		CashFlowLogic cflogic;
		cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		// Registers three performers with the cash-flow logic under id 999. When they fire, they
		// refresh the currency symbols of both amounts and of the balance-related fields.
		// onDestroy removes them.
		cflogic.addTarget(cashFlowTargets[0] = new OnPerformer() {
			@Override
			public void onPerform(int id) {
				refreshAmount1Symbol();
				refreshAmount2Symbol();				
			}
		}, 999);
		cflogic.addTarget(cashFlowTargets[1] = new OnPerformer() {
			@Override
			public void onPerform(int id) {
				refreshExtraPrincipalPriceSymbol();
			}
		}, 999);
		cflogic.addTarget(cashFlowTargets[2] = new OnPerformer() {
			@Override
			public void onPerform(int id) {
				refreshExtraPrincipalPriceSymbol();
			}
		}, 999);
		
		// context menu
		registerForContextMenu(srP);
		// Long-pressing the mode or type rows opens the same menus that a click on them opens.
		registerForContextMenu(sr_mode);
		registerForContextMenu(srTT);

		// Runs after all rows hold their initial items, because the layout choice reads srTT and
		// srBal.
		buildAppearance();
		
		// Assigned after buildAppearance, so nothing before this point may call into
		// transactionLogic.
		transactionLogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
	}

	/**
	 * Builds one of three menus, chosen by the view it was opened for. Mode items get ids 100 plus
	 * their index, and transaction-type items get ids 200 plus their position in the type array.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v == srP) {
			menu.setHeaderTitle(getString(R.string.MenuPageTitle));
			menu.add(0, ContextMenuPayeeSelect, 0, getString(R.string.SelectMenuItem));
			// "Empty" is offered only when a payee is set, since clearing an empty row would do
			// nothing.
			if (srP.getItem() != null) {
				menu.add(0, ContextMenuPayeeEmpty, 0, getString(R.string.menu_empty));
			}
		} else if (v == sr_mode) {
			menu.setHeaderTitle(getString(R.string.TransactionClassTypeCellName));
			for (int i = 0; i < spinner_items.length; i++) {
				menu.add(0, i + 100, 0, spinner_items[i]);
			}
		} else if (v == srTT) {
			menu.setQwertyMode(true);
			menu.setHeaderTitle(getString(R.string.TransactionTypeCellName));
			ArrayList<Object> array = (ArrayList) transactionTypeLogic.getArray();
			for (int i = 0; i < array.size(); i++) {
				TransactionType tt = (TransactionType) array.get(i);
				menu.add(0, i + 200, 0, tt.getName());
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The 200 range is tested before the 100 range because every id of 200 or more also passes
		// the 100 test. Id 203 goes to type position 3, and id 101 goes to mode 1.
		if (item.getItemId() >= 200) {
			clickAfterSelectTransactionType(item.getItemId() - 200);
			return true;
		} else if (item.getItemId() >= 100) {
			clickSelectMode(item.getItemId() - 100);
			return true;
		}
		switch (item.getItemId()) {
		case ContextMenuPayeeSelect:
			clickSelectPayee();
			return true;
		case ContextMenuPayeeEmpty:
			srP.setItem(null);
			return true;
		}
		return super.onContextItemSelected(item);
	}	
	
	/**
	 * Receives picker results. Pickers that answer with a selection put it in vdata and report
	 * custom result codes (243 for category, 244 for cash flows and balances) or RESULT_OK. Each
	 * case moves that selection into its row and re-lays out the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCodeClassType:
			if (resultCode == RESULT_OK) {
				srCT.setItem((BaseObject) vdata.getCurrentObject());
			}
			break;
		case RequestCodePayee:
			if (resultCode == RESULT_OK) {
				srP.setItem((BaseObject) vdata.getCurrentObject());
			}
			break;
		// Takes the chosen category. Its default cash flow replaces the first cash flow only if
		// that row is empty or the currencies match by primary key.
		case CategoryListItems.RequestCode: // Category
			if (resultCode == CategoryListItems.ResultSelect) {
				Category cat = vdata.getCategory();
				if (cat.getDefaultCashFlow() != null) {
					CashFlow cf1 = (CashFlow) srAcc1.getItem();
					if (cf1 == null || cat.getDefaultCashFlow().getCurrency().getPrimaryKey()
							.compareTo(cf1.getCurrency().getPrimaryKey()) == 0) {
						srAcc1.setItem(cat.getDefaultCashFlow());
						refreshAmount1Symbol();
					}
				}
				srCat.setItem(cat);
				buildAppearance();
				
			}
			break;
		case RequestCodeCashFlow1:
			if (resultCode == 244) {
				CashFlow cf = vdata.getCashFlow();
				// Picking a first cash flow whose currency differs by reference from the selected
				// balance item clears the balance row. For identifiers 3 and 4 (asset) or 5 and 6
				// (liability) an alert is shown first.
				if (srBal.getItem() != null) {
					if (((BaseModelObject)srBal.getItem()).getCurrency() != cf.getCurrency()) {
						int id = ((TransactionType) srTT.getItem()).getIdentifier();
						if ((id == 3 || id == 4)) {
							Alert.ShowDialog(this, getString(R.string.TransactionErrorAssetsCurrencyText), "",
									new String[] { getString(R.string.OkButtonTitle) },
									10);
						} else if (id == 5 || id == 6) {
							Alert.ShowDialog(this, getString(R.string.TransactionErrorLiabilitiesCurrencyText), "",
									new String[] { getString(R.string.OkButtonTitle) },
									10);
						}
						srBal.setItem(null);
					}
				}
				// The cash flow is always accepted. Only the balance selection is dropped on a
				// currency mismatch.
				srAcc1.setItem(cf);
				refreshAmount1Symbol();
				buildAppearance();
			}
			break;
		case RequestCodeCashFlow2:
			if (resultCode == 244) {
				CashFlow cf = vdata.getCashFlow();
				srAcc2.setItem(cf);
				refreshAmount2Symbol();				
				buildAppearance();
			}
			break;
		case RequestCodeAssets:
			if (resultCode == 244) {
				Assets a = (Assets) vdata.getCurrentObject();
				// An asset in a currency other than the first cash flow's is rejected and srBal
				// keeps its old value. The alert appears only for identifiers 3 and 4.
				if (srAcc1.getItem() != null && ((CashFlow) srAcc1.getItem()).getCurrency() != a.getCurrency()) {
					if (((TransactionType) srTT.getItem()).getIdentifier() == 4
							|| ((TransactionType) srTT.getItem()).getIdentifier() == 3) {
						Alert.ShowDialog(this, getString(R.string.TransactionErrorAssetsCurrencyText), "",
								new String[] { getString(R.string.OkButtonTitle) },
								10);
					}
				} else {
					// For identifier 3 the user is asked whether the asset balance should change,
					// and the answer comes back as RequestCodeIncrease.
					if (((TransactionType) srTT.getItem()).getIdentifier() == 3) {
						Alert.ShowDialog(this, getString(R.string.ChangeBalanceMessageAssets), "",
								new String[] { getString(R.string.YesButtonTitle),
										getString(R.string.NoButtonTitle) }, RequestCodeIncrease);
					}
					srBal.setItem(a);
					// For balance type 1, price, quantity and amount are filled from the asset. A
					// count of 5 at a sum of 20 gives an amount of 100.
					if (a.getBalanceType() == 1) {
						edit_price.setText(Util.getDoubleStringLong(a.getSum()));
						edit_quantity.setText(a.getCount() + "");
						edit_amount1.setText(Util.getDoubleStringLong(a.getCount() * a.getSum()));
						refreshExtraPrincipalPriceSymbol();
					}
				}
				buildAppearance();
			}
			break;
		case RequestCodeLiabilities:
			if (resultCode == 244) {
				Liabilities l = (Liabilities) vdata.getCurrentObject();
				// A liability in a different currency is rejected with an alert regardless of the
				// transaction type.
				if (srAcc1.getItem() != null && ((CashFlow) srAcc1.getItem()).getCurrency() != l.getCurrency()) {
					Alert.ShowDialog(this, getString(R.string.TransactionErrorLiabilitiesCurrencyText), "",
							new String[] { getString(R.string.OkButtonTitle) },
							10);
				} else {
					if (((TransactionType) srTT.getItem()).getIdentifier() == 5) {
						Alert.ShowDialog(this, getString(R.string.ChangeBalanceMessageLiabilities), "",
								new String[] { getString(R.string.YesButtonTitle),
										getString(R.string.NoButtonTitle) }, RequestCodeIncrease);
					}
					srBal.setItem(l);
					// For balance type 2, quantitative liabilities fill price, quantity and amount
					// as count times sum. Non-quantitative ones fill only the amount, and only for
					// identifier 5.
					if (l.getBalanceType() == 2) {
						if (l.getIsQuantitative()) {
							edit_price.setText(Util.getDoubleStringLong(l.getSum()));
							edit_quantity.setText(l.getCount() + "");
							edit_amount1.setText(Util.getDoubleStringLong(l.getCount() * l.getSum()));
						} else if (((TransactionType) srTT.getItem()).getIdentifier() == 5) {
							edit_amount1.setText(Util.getDoubleStringLong(l.getCount() * l.getSum()));
						}
					} else {
						// Other balance types fill the amount only for identifier 5. Balance type
						// 1 uses the remaining room under the limit: a limit of 1000 with a sum of
						// 300 gives 700. Any other type uses the sum as it is.
						if (((TransactionType) srTT.getItem()).getIdentifier() == 5) {
							if (l.getBalanceType() == 1) {
								edit_amount1.setText(Util.getDoubleStringLong(l.getLimit() - l.getSum()));
							} else {
								edit_amount1.setText(Util.getDoubleStringLong(l.getSum()));
							}
						}
					}
					refreshExtraPrincipalPriceSymbol();
				}
				buildAppearance();
			}
			break;
		// The answer to the balance-change question. Result code 0 sets the flag and any other
		// code clears it. Identifiers below 5 set the assets flag, and the rest set the
		// liabilities flag.
		case RequestCodeIncrease:
			if (((TransactionType) srTT.getItem()).getIdentifier() < 5) {
				if (resultCode == 0) {
					flag_increase_assets = true;
				} else {
					flag_increase_assets = false;
				}
			} else {
				if (resultCode == 0) {
					flag_increase_liabilities = true;
				} else {
					flag_increase_liabilities = false;
				}
			}
			break;
		case RequestCodeOther:
			break;
		// Result code 0 from the delete dialog deletes. A transaction in mode 0 is unregistered
		// first, then removed, and the screen closes.
		case RequestCodeDelete:
			if (resultCode == 0) {
				if (transaction_select == 0) {
					transactionLogic.unregisterTransaction(transaction);
				}
				transactionLogic.deleteObject(transaction);
				finish();
			}
			break;
		case RequestCodeRegisterSuccesful:
			finish();
			break;
		// The converter returns the converted value under "ea". It is written into the matching
		// amount field, and amount 1 may then be mirrored as usual.
		case RequestCodeConverter1:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				edit_amount1.setText(Util.getDoubleStringLong(extras.getDouble("ea")));
			}
			break;
		case RequestCodeConverter2:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				edit_amount2.setText(Util.getDoubleStringLong(extras.getDouble("ea")));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delete appears only in edit mode. Register appears only when the edited transaction has
	 * class type 4.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		if (editMode == ModeEdit) {
			menu.add(0, MenuDelete, 0, getString(R.string.DeleteShortButtonTitle)).setIcon(
					android.R.drawable.ic_menu_delete);
		}
		menu.add(0, MenuDescription, 0, getString(R.string.DescriptionCellTitle)).setIcon(
				R.drawable.ic_menu_compose);
		if (editMode == ModeEdit && transaction.getTransactionClassType() == Transaction.TransactionClassTypeTemplate) {
			menu.add(0, MenuRegister, 0, getString(R.string.button_register));
		}
		return true;
	}

	/**
	 * Every handled item returns true. Unknown ids return false so the platform can handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuSave:
			saveOrRegister(false);
			break;
		case MenuCancel:
			clickRevert();
			break;
		case MenuDelete:
			clickDelete();
			break;
		case MenuDescription:
			clickDescription();
			break;
		case MenuPicture:
			clickPicture();
			break;
		case MenuRegister:
			saveOrRegister(true);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Dispatches by view identity to the click helpers. The mode row opens its context menu
	 * directly instead of starting an activity.
	 */
	@Override
	public void onClick(View v) {
		if (v == b_done)
			saveOrRegister(false);
		else if (v == b_revert)
			clickRevert();
		else if (v == b_register)
			saveOrRegister(true);
		else if (v == srTT)
			clickSelectTransactionType();
		else if (v == srCat)
			clickSelectCategory();
		else if (v == srCT)
			clickSelectClassType();
		else if (v == srAcc1)
			clickSelectCashFlow1();
		else if (v == srAcc2)
			clickSelectCashFlow2();
		else if (v == srBal) {
			// The balance row opens the asset list for identifiers below 5 and the liability list
			// otherwise. This matches the logic class given to srBal when the type changed.
			TransactionType tt = (TransactionType) srTT.getItem();
			if (tt.getIdentifier() < 5)
				clickSelectAssets();
			else
				clickSelectLiabilities();
		} else if (v == srP)
			clickSelectPayee();
		else if (v == b_date)
			clickDate();
		else if (v == b_time)
			clickTime();
		else if (v == sr_mode) {
			openContextMenu(sr_mode);
		} else if (v == b_amount1_calc) {
			clickConverter(1);
		} else if (v == b_amount2_calc) {
			clickConverter(2);
		}
	}

	// --- DatePicker and TimePicker properties --- //
	// --- start ---- //

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The day is set to 1 before the month and year change. Otherwise a current day of 31
		// combined with a 30-day month would roll over into the next month. The chosen day is
		// applied last. The year is stored as an offset from 1900, as java.util.Date requires.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			date.setDate(1);
			date.setMonth(monthOfYear);
			date.setYear(year - 1900);
			date.setDate(dayOfMonth);
			fillTextDate();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the hour and minute change, so the chosen date is kept.
			date.setMinutes(minute);
			date.setHours(hourOfDay);
			fillTextDate();
		}
	};

	/**
	 * showDialog builds each dialog from the current date. Date years count from 1900, so 1900 is
	 * added back for DatePickerDialog. The time picker uses 12-hour display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, date.getYear() + 1900, date.getMonth(), date
					.getDate());
			break;
		case DATE_DIALOG_TIME:
			dialog = new TimePickerDialog(this, mTimeSetListener, date.getHours(), date.getMinutes(), false);
			break;
		}
		return dialog;
	}

	// --- DatePicker and TimePicker properties --- //
	// --- end ---- //

	private void buildAppearance() {
		// Lays out the form for the current transaction type. It shows or hides rows and re-chains
		// the RelativeLayout BELOW rules so that visible rows stack without gaps. It tracks the
		// lowest visible input row in bottom_view so the mode row can be placed under it when the
		// date row is hidden.
		int transaction_type = ((TransactionType) srTT.getItem()).getIdentifier();
		View bottom_view = rowAmount1;
		// Identifiers below 2 use category, first cash flow and amount 1 only.
		if (transaction_type < 2) {
			rowCategory.setVisibility(View.VISIBLE);
			rowBalance.setVisibility(View.INVISIBLE);
			rowPrice.setVisibility(View.INVISIBLE);
			rowQuantity.setVisibility(View.INVISIBLE);
			rowAmount1.setVisibility(View.VISIBLE);
			rowSecondCashFlow.setVisibility(View.INVISIBLE);
			rowAmount2.setVisibility(View.INVISIBLE);
			rowInterest.setVisibility(View.INVISIBLE);
			rowPrincipal.setVisibility(View.INVISIBLE);
			rowExtraPayment.setVisibility(View.INVISIBLE);

			((RelativeLayout.LayoutParams) rowCategory.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowTransactionType.getId());
			((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowCategory.getId());
			((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowCashFlow1.getId());
			((RelativeLayout.LayoutParams) rowDateTime.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowAmount1.getId());
		} else if (transaction_type == 2) {
			// Identifier 2 uses the second cash flow and amount 2, and the date goes under amount
			// 2.
			rowCategory.setVisibility(View.INVISIBLE);
			rowBalance.setVisibility(View.INVISIBLE);
			rowPrice.setVisibility(View.INVISIBLE);
			rowQuantity.setVisibility(View.INVISIBLE);
			rowAmount1.setVisibility(View.VISIBLE);
			rowSecondCashFlow.setVisibility(View.VISIBLE);
			rowAmount2.setVisibility(View.VISIBLE);
			rowInterest.setVisibility(View.INVISIBLE);
			rowPrincipal.setVisibility(View.INVISIBLE);
			rowExtraPayment.setVisibility(View.INVISIBLE);

			((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowTransactionType.getId());
			((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowCashFlow1.getId());
			((RelativeLayout.LayoutParams) rowDateTime.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowAmount2.getId());
			bottom_view = rowAmount2;
		} else if (transaction_type >= 3) {
			// Identifiers 3 and 4 label the balance row for assets, and 5 and 6 label it for
			// liabilities.
			if (transaction_type < 5) {
				srBal.setEmptyText(getString(R.string.AssetsCellName));
			} else {
				srBal.setEmptyText(getString(R.string.LiabilitiesCellName));
			}
			// subtype picks the input set. 0 means the amount only (no balance item yet, or
			// identifier 5 with a liability whose balance type is not 2). 1 adds price and
			// quantity. 2 replaces the amount with interest, principal and extra payment.
			// Identifier 6 reaches 2 unless its liability has balance type 2 and is quantitative.
			int subtype = 0;
			if (srBal.getItem() == null) {
				subtype = 0;
			} else if (transaction_type == 5 && ((Liabilities) srBal.getItem()).getBalanceType() != 2) {
				subtype = 0;
			} else if (transaction_type < 5) {
				subtype = 1;
			} else if (transaction_type == 5 && ((Liabilities) srBal.getItem()).getBalanceType() == 2) {
				subtype = 1;
			} else if (transaction_type == 6 && ((Liabilities) srBal.getItem()).getBalanceType() == 2
					&& ((Liabilities) srBal.getItem()).getIsQuantitative()) {
				subtype = 1;
			} else {
				subtype = 2;
			}

			// The category and balance rows are shared by every balance subtype, and the second
			// cash flow is never used here.
			rowCategory.setVisibility(View.VISIBLE);
			rowBalance.setVisibility(View.VISIBLE);
			rowSecondCashFlow.setVisibility(View.INVISIBLE);
			rowAmount2.setVisibility(View.INVISIBLE);

			((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowCategory.getId());

			// The amount row goes directly under the balance row.
			if (subtype == 0) {
				rowPrice.setVisibility(View.INVISIBLE);
				rowQuantity.setVisibility(View.INVISIBLE);
				rowAmount1.setVisibility(View.VISIBLE);
				rowInterest.setVisibility(View.INVISIBLE);
				rowPrincipal.setVisibility(View.INVISIBLE);
				rowExtraPayment.setVisibility(View.INVISIBLE);

				((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowCategory.getId());
				((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowBalance.getId());
				((RelativeLayout.LayoutParams) rowDateTime.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowAmount1.getId());
				bottom_view = rowAmount1;
			} else if (subtype == 1) {
				// Quantity sits above the amount, so the amount is chained under the quantity row.
				rowPrice.setVisibility(View.VISIBLE);
				rowQuantity.setVisibility(View.VISIBLE);
				rowAmount1.setVisibility(View.VISIBLE);
				rowInterest.setVisibility(View.INVISIBLE);
				rowPrincipal.setVisibility(View.INVISIBLE);
				rowExtraPayment.setVisibility(View.INVISIBLE);

				((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowCategory.getId());
				((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowQuantity.getId());
				((RelativeLayout.LayoutParams) rowDateTime.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowAmount1.getId());
				bottom_view = rowAmount1;
			} else {
				// The amount row is hidden, and the save paths compute the sum for identifier 6
				// from the three payment parts.
				rowPrice.setVisibility(View.INVISIBLE);
				rowQuantity.setVisibility(View.INVISIBLE);
				rowAmount1.setVisibility(View.INVISIBLE);
				rowInterest.setVisibility(View.VISIBLE);
				rowPrincipal.setVisibility(View.VISIBLE);
				rowExtraPayment.setVisibility(View.VISIBLE);

				((RelativeLayout.LayoutParams) rowCashFlow1.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowCategory.getId());
				((RelativeLayout.LayoutParams) rowDateTime.getLayoutParams()).addRule(RelativeLayout.BELOW,
						rowExtraPayment.getId());
				bottom_view = rowExtraPayment;
			}
		}

		// Mode 0 shows the date row and puts the mode row under it. Mode 1 in add mode hides the
		// date and moves the mode row under the last input row, giving that row the bottom
		// background.
		if (transaction_select == 0) {
			rowAmount1.setBackgroundResource(R.drawable.edit_middle);
			rowAmount2.setBackgroundResource(R.drawable.edit_middle);
			rowExtraPayment.setBackgroundResource(R.drawable.edit_middle);
			rowDateTime.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) sr_mode.getLayoutParams()).addRule(RelativeLayout.BELOW,
					rowDateTime.getId());
			RelativeLayout rl = (RelativeLayout) sr_mode.getParent();
			rl.setBackgroundDrawable(rl.getBackground());
		} else if (transaction_select == 1 && editMode == ModeAdd) {
			// For identifier 2, amount 1 sits above amount 2, so it keeps the middle background.
			if (transaction_type == 2)
				rowAmount1.setBackgroundResource(R.drawable.edit_middle);
			else
				rowAmount1.setBackgroundResource(R.drawable.edit_bottom);
			rowAmount2.setBackgroundResource(R.drawable.edit_bottom);
			rowExtraPayment.setBackgroundResource(R.drawable.edit_bottom);
			rowDateTime.setVisibility(View.INVISIBLE);
			((RelativeLayout.LayoutParams) sr_mode.getLayoutParams()).addRule(RelativeLayout.BELOW,
					bottom_view.getId());
			RelativeLayout rl = (RelativeLayout) sr_mode.getParent();
			rl.setBackgroundDrawable(rl.getBackground());
		}

		// A non-quantitative asset hides the price and quantity that subtype 1 showed, and the
		// amount moves back under the balance row.
		if (transaction_type == 3 || transaction_type == 4) {
			Assets assets = (Assets) srBal.getItem();
			if (assets != null) {
				if (!assets.getIsQuantitative()) {
					rowPrice.setVisibility(View.INVISIBLE);
					rowQuantity.setVisibility(View.INVISIBLE);
					((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
							rowBalance.getId());
				}
			}
		}
		// The same trim applies to liabilities, but only for identifier 5. Identifier 6 already
		// excluded non-quantitative items from subtype 1.
		if (transaction_type == 5 || transaction_type == 6) {
			Liabilities liabilities = (Liabilities) srBal.getItem();
			if (liabilities != null) {
				if (transaction_type == 5) {
					if (!liabilities.getIsQuantitative()) {
						rowPrice.setVisibility(View.INVISIBLE);
						rowQuantity.setVisibility(View.INVISIBLE);
						((RelativeLayout.LayoutParams) rowAmount1.getLayoutParams()).addRule(RelativeLayout.BELOW,
								rowBalance.getId());
					}
				}
			}
		}
		// The description is anchored under the payee row whenever it is shown.
		if (flag_description) {
			((RelativeLayout.LayoutParams) tv_description.getLayoutParams()).addRule(RelativeLayout.BELOW,
					srP.getId());
			tv_description.setVisibility(View.VISIBLE);
			edit_description.setVisibility(View.VISIBLE);
		} else {
			tv_description.setVisibility(View.INVISIBLE);
			edit_description.setVisibility(View.INVISIBLE);
		}
		// The converter buttons depend on the cash-flow selections, so they are refreshed on every
		// relayout.
		refreshButtonsConverter();
	}
	
	/**
	 * A converter button is shown only when its cash flow is set, since clickConverter reads that
	 * cash flow's currency.
	 */
	private void refreshButtonsConverter() {
		if (srAcc1.getItem() != null) 
			b_amount1_calc.setVisibility(View.VISIBLE);
		else
			b_amount1_calc.setVisibility(View.INVISIBLE);
		if (srAcc2.getItem() != null) 
			b_amount2_calc.setVisibility(View.VISIBLE);
		else
			b_amount2_calc.setVisibility(View.INVISIBLE);
	}

	private void fillTextDate() {
		// The formatted date is split on spaces. The first piece is the date label. With three
		// pieces the last two form the time label, and otherwise the second piece alone is the
		// time.
		String[] str = Util.getStringFromDateForTransactionRow(date).split(" ");
		b_date.setText(str[0]);
		if (str.length == 3) {
			b_time.setText(str[1] + " " + str[2]);
		} else {
			b_time.setText(str[1]);
		}
	}

	private void clickSelectTransactionType() {
		openContextMenu(srTT);		
	}
	
	/**
	 * position is used directly as the identifier passed to getTransactionTypeByIdentifier. The
	 * work runs only when the choice differs from the current item by reference.
	 */
	private void clickAfterSelectTransactionType(int position) {
		if (srTT.getItem() != transactionTypeLogic.getTransactionTypeByIdentifier(position)) {
			int id1, id2;
			TransactionType tt = transactionTypeLogic.getTransactionTypeByIdentifier(position);
			id2 = tt.getIdentifier();
			id1 = ((TransactionType) srTT.getItem()).getIdentifier();
			// Leaving the asset group (3, 4) or the liability group (5, 6) stashes the balance
			// item, price and quantity. Entering a group switches srBal's logic class and restores
			// that group's stash, so a move from 3 to 4 keeps the selection.
			if (id1 != id2) {
				if ((id1 == 3 || id1 == 4) && (id2 != 3 && id2 != 4)) {
					assets_item = (Assets) srBal.getItem();
					assets_price = edit_price.getText().toString();
					assets_quantity = edit_quantity.getText().toString();
				}
				if ((id1 == 5 || id1 == 6) && (id2 != 5 && id2 != 6)) {
					liabilities_item = (Liabilities) srBal.getItem();
					liabilities_price = edit_price.getText().toString();
					liabilities_quantity = edit_quantity.getText().toString();
				}
				if ((id2 == 3 || id2 == 4) && (id1 != 3 && id1 != 4)) {
					srBal.setLogicClass(AssetsLogic.class);
					srBal.setItem(assets_item);
					edit_price.setText(assets_price);
					edit_quantity.setText(assets_quantity);
				}
				if ((id2 == 5 || id2 == 6) && (id1 != 5 && id1 != 6)) {
					srBal.setLogicClass(LiabilitiesLogic.class);
					srBal.setItem(liabilities_item);
					edit_price.setText(liabilities_price);
					edit_quantity.setText(liabilities_quantity);
				}
				// Categories are cleared when the type leaves the group {0, 3, 6} or the group {1,
				// 4, 5}. These groups match the flow types used by clickSelectCategory, so a move
				// from 3 to 4 clears the category and a move from 3 to 0 keeps it.
				if ((id1 == 0 || id1 == 3 || id1 == 6) && !(id2 == 0 || id2 == 3 || id2 == 6)) {
					srCat.setItem(null);
				}
				if ((id1 == 1 || id1 == 4 || id1 == 5) && !(id2 == 1 || id2 == 4 || id2 == 5)) {
					srCat.setItem(null);
				}
			}
			// The type is stored before buildAppearance, which reads it. Symbols are then
			// refreshed for the rows that may have just appeared.
			srTT.setItem(tt);
			buildAppearance();
			if (position == 2) {
				refreshAmount2Symbol();
			}
			if (position > 2) {
				refreshExtraPrincipalPriceSymbol();
			}
		}
	}

	private void clickSelectCategory() {
		int id = ((TransactionType) srTT.getItem()).getIdentifier();
		// Identifiers 1, 4 and 5 browse categories with flow type 1, and all others use flow type
		// 2. The result comes back under code 243.
		if (id == 1 || id == 4 || id == 5) {
			Intent intent = new Intent();
			intent.setClass(this, CategoryListItems.class);
			intent.putExtra("flow type", 1);
			intent.putExtra("for parent", false);
			intent.putExtra("for result", true);
			intent.putExtra("whithout item", false);
			startActivityForResult(intent, CategoryListItems.RequestCode);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CategoryListItems.class);
			intent.putExtra("flow type", 2);
			intent.putExtra("for parent", false);
			intent.putExtra("for result", true);
			intent.putExtra("whithout item", false);
			startActivityForResult(intent, CategoryListItems.RequestCode);
		}
	}

	private void clickSelectCashFlow1() {
		Intent intent = new Intent();
		intent.setClass(this, CashFlowListView.class);
		// Code 5 equals RequestCodeCashFlow1, so the result is handled in that case. The literals
		// 6, 7, 8, 3 and 4 below match their named constants in the same way.
		startActivityForResult(intent, 5);
	}

	private void clickSelectCashFlow2() {
		Intent intent = new Intent();
		intent.setClass(this, CashFlowListView.class);
		startActivityForResult(intent, 6);
	}

	private void clickSelectAssets() {
		Intent intent = new Intent();
		intent.setClass(this, AssetsListView.class);
		startActivityForResult(intent, 7);
	}

	private void clickSelectLiabilities() {
		Intent intent = new Intent();
		intent.setClass(this, LiabilitiesListView.class);
		startActivityForResult(intent, 8);
	}

	private void clickSelectClassType() {
		Intent intent = new Intent();
		intent.setClass(this, ClassTypeListView.class);
		intent.putExtra("forSelect", true);
		startActivityForResult(intent, 3);
	}

	private void clickSelectPayee() {
		Intent intent = new Intent();
		intent.setClass(this, PayeeListView.class);
		intent.putExtra("forSelect", true);
		startActivityForResult(intent, 4);
	}

	/**
	 * The first call expands the description area. Every call then moves focus to the field.
	 */
	private void clickDescription() {
		if (flag_description == false) {
			flag_description = true;
			buildAppearance();
		}
		edit_description.requestFocus();
	}

	private void clickPicture() {
	}

	/**
	 * These go through the managed dialog API, whose onCreateDialog reads the current date.
	 */
	private void clickDate() {
		showDialog(DATE_DIALOG_DATE);
	}

	private void clickTime() {
		showDialog(DATE_DIALOG_TIME);
	}

	/**
	 * Runs clickRegister or clickDone. Both parse the shown amounts only after their empty checks;
	 * one that is only a minus or a dot is not a number and gets the empty value alert, before
	 * anything is stored.
	 */
	private void saveOrRegister(boolean register) {
		try {
			if (register) clickRegister(); else clickDone();
		} catch (NumberFormatException e) {
			mess(R.string.dialog_value_is_empty);
		}
	}

	/**
	 * Registers the stored template as a new entry of class type 0. Fields reporting VISIBLE must
	 * be non-empty, and amount 1 may be empty only for identifier 6.
	 */
	private void clickRegister() {
		if (edit_amount1.getText().toString().length() == 0 && ((TransactionType) srTT.getItem()).getIdentifier()!=6) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_price.getVisibility() == View.VISIBLE && edit_price.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_amount2.getVisibility() == View.VISIBLE && edit_amount2.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_extra.getVisibility() == View.VISIBLE && edit_extra.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_interest.getVisibility() == View.VISIBLE && edit_interest.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_principal.getVisibility() == View.VISIBLE && edit_principal.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_quantity.getVisibility() == View.VISIBLE && edit_quantity.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else {
			switch (((TransactionType) srTT.getItem()).getIdentifier()) {
			case 4:
				if (edit_quantity.getVisibility() == View.VISIBLE) {
					// Removing more units than the balance item holds is refused: a quantity of 7
					// against a count of 5 shows the count error.
					int c1 = Integer.parseInt(edit_quantity.getText().toString());
					int c2 = ((Assets) srBal.getItem()).getCount();
					if (c1 > c2) {
						mess(R.string.TransactionErrorAssetsCountText);
						return;
					}
				}
				break;
			case 6:
				if (edit_quantity.getVisibility() == View.VISIBLE) {
					int c1 = Integer.parseInt(edit_quantity.getText().toString());
					int c2 = ((Liabilities) srBal.getItem()).getCount();
					if (c1 > c2) {
						mess(R.string.TransactionErrorLiabilitiesCountText);
						return;
					}
				}
				break;
			}
			// The template's current values are saved so the edited ones can be copied into the
			// new transaction. They are restored afterwards, so the template itself is left
			// unchanged.
			double tmp_ss = transaction.getSecondSum();
			double tmp_ep = transaction.getExtraPayment();
			double tmp_i = transaction.getInterest();
			double tmp_p = transaction.getPrincipal();
			int tmp_c = transaction.getCount();
			double tmp_s = transaction.getSum();
			String tmp_d = transaction.getDescription();
			
			if (edit_price.getVisibility() == View.VISIBLE) {
				transaction.setSecondSum(Double.parseDouble(edit_price.getText().toString()));
			}
			if (edit_amount2.getVisibility() == View.VISIBLE && ((TransactionType) srTT.getItem()).getIdentifier() == 2) {
				transaction.setSecondSum(Double.parseDouble(edit_amount2.getText().toString()));
			}
			if (edit_extra.getVisibility() == View.VISIBLE) {
				transaction.setExtraPayment(Double.parseDouble(edit_extra.getText().toString()));
			}
			if (edit_interest.getVisibility() == View.VISIBLE) {
				transaction.setInterest(Double.parseDouble(edit_interest.getText().toString()));
			}
			if (edit_principal.getVisibility() == View.VISIBLE) {
				transaction.setPrincipal(Double.parseDouble(edit_principal.getText().toString()));
			}
			if (edit_quantity.getVisibility() == View.VISIBLE) {
				transaction.setCount(Integer.parseInt(edit_quantity.getText().toString()));
			}
			// Identifier 6 with a non-quantitative liability derives the sum from its parts, so
			// interest 10, principal 90 and extra 0 give 100. All other cases take amount 1.
			if (((TransactionType) srTT.getItem()).getIdentifier()!=6 || transaction.getLiabilities().getIsQuantitative()) transaction.setSum(Double.parseDouble(edit_amount1.getText().toString()));
			else transaction.setSum(transaction.getInterest() + transaction.getPrincipal() +transaction.getExtraPayment());
			transaction.setDescription(edit_description.getText().toString());

			// The new entry copies every field from the template. Type, cash flows, balance items,
			// category and payee therefore come from the stored template, not from the row
			// selections.
			Transaction newtr = new Transaction();
			newtr.setTransactionType(transaction.getTransactionType());
			newtr.setAssets(transaction.getAssets());
			newtr.setCashFlow(transaction.getCashFlow());
			newtr.setCategory(transaction.getCategory());
			newtr.setClassType(transaction.getClassType());
			newtr.setCount(transaction.getCount());
			newtr.setCurrency(transaction.getCurrency());
			newtr.setDate(transaction.getDate());
			newtr.setDescription(transaction.getDescription());
			newtr.setExtraPayment(transaction.getExtraPayment());
			newtr.setImageName(transaction.getImageName());
			newtr.setIndexNumber(transaction.getIndexNumber());
			newtr.setInterest(transaction.getInterest());
			newtr.setIsBalanceChanged(transaction.getIsBalanceChange());
			newtr.setIsQuantitative(transaction.getIsQuantitative());
			newtr.setLiabilities(transaction.getLiabilities());
			newtr.setName(transaction.getName());
			newtr.setPayee(transaction.getPayee());
			newtr.setPeriodicity(transaction.getPeriodicity());
			newtr.setPrincipal(transaction.getPrincipal());
			newtr.setSecondCashFlow(transaction.getSecondCashFlow());
			newtr.setSecondSum(transaction.getSecondSum());
			newtr.setSum(transaction.getSum());
			// The copy is forced to class type 0 and stamped with the screen's date, replacing the
			// template date copied just above.
			newtr.setTransactionClassType(0);
			newtr.setDate(date);

			transaction.setSum(tmp_s);
			transaction.setSecondSum(tmp_ss);
			transaction.setExtraPayment(tmp_ep);
			transaction.setPrincipal(tmp_p);
			transaction.setCount(tmp_c);
			transaction.setDescription(tmp_d);
			transaction.setInterest(tmp_i);
			
			// The same sequence as a new type-0 save in clickDone: opening check, register, then
			// add.
			transactionLogic.checkOpeningTransaction(newtr);
			transactionLogic.registerTransaction(newtr);
			transactionLogic.addObject(newtr);

			// Dismissing this alert returns RequestCodeRegisterSuccesful, and onActivityResult
			// then closes the screen.
			Alert.ShowDialog(this, getString(R.string.TransactionRegisteredMessage), "",
					new String[] { getString(R.string.OkButtonTitle) }, RequestCodeRegisterSuccesful);
		}
	}

	/**
	 * Validates the form and saves it. Fields that depend on the type are reset first, so values
	 * left over from an earlier type are not kept. Validation fails with a message and no save.
	 */
	private void clickDone() {
		transaction.setSecondSum(0);
		transaction.setPrincipal(0);
		transaction.setExtraPayment(0);
		transaction.setInterest(0);
		transaction.setCategory(null);
		transaction.setAssets(null);
		transaction.setLiabilities(null);
		// A first cash flow is always required, and amount 1 is required for every type except
		// identifier 6.
		if (srAcc1.getItem() == null) {
			mess(R.string.TransactionErrorCashFlowText);
		} else if (edit_amount1.getText().toString().length() == 0 && ((TransactionType) srTT.getItem()).getIdentifier()!=6) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_price.getVisibility() == View.VISIBLE && edit_price.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_amount2.getVisibility() == View.VISIBLE && edit_amount2.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_extra.getVisibility() == View.VISIBLE && edit_extra.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_interest.getVisibility() == View.VISIBLE && edit_interest.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_principal.getVisibility() == View.VISIBLE && edit_principal.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else if (edit_quantity.getVisibility() == View.VISIBLE && edit_quantity.getText().toString().length() == 0) {
			mess(R.string.dialog_value_is_empty);
		} else {

			// Each type then requires its own selection: a category for 0 and 1, a second cash
			// flow for 2, and a balance item for 3 to 6. A quantity larger than the item's count
			// is refused for 4 and 6.
			switch (((TransactionType) srTT.getItem()).getIdentifier()) {
			case 0:
				if (srCat.getItem() == null) {
					mess(R.string.CategoryTypeErrorMessage);
					return;
				}
				break;
			case 1:
				if (srCat.getItem() == null) {
					mess(R.string.CategoryTypeErrorMessage);
					return;
				}
				break;
			case 2:
				if (srAcc2.getItem() == null) {
					mess(R.string.TransactionErrorSecondCashFlowText);
					return;
				}
				break;
			case 3:
				if (srBal.getItem() == null) {
					mess(R.string.TransactionErrorAssetsText);
					return;
				}
				break;
			case 4:
				if (srBal.getItem() == null) {
					mess(R.string.TransactionErrorAssetsText);
					return;
				}
				if (edit_quantity.getVisibility() == View.VISIBLE) {
					int c1 = Integer.parseInt(edit_quantity.getText().toString());
					int c2 = ((Assets) srBal.getItem()).getCount();
					if (c1 > c2) {
						mess(R.string.TransactionErrorAssetsCountText);
						return;
					}
				}
				break;
			case 5:
				if (srBal.getItem() == null) {
					mess(R.string.TransactionErrorLiabilitiesText);
					return;
				}
				break;
			case 6:
				if (srBal.getItem() == null) {
					mess(R.string.TransactionErrorLiabilitiesText);
					return;
				}
				if (edit_quantity.getVisibility() == View.VISIBLE) {
					int c1 = Integer.parseInt(edit_quantity.getText().toString());
					int c2 = ((Liabilities) srBal.getItem()).getCount();
					if (c1 > c2) {
						mess(R.string.TransactionErrorLiabilitiesCountText);
						return;
					}
				}
				break;
			}
			// A class type is required last, after all the type-specific checks.
			if (srCT.getItem() == null) {
				mess(R.string.ClassTypeErrorMessage);
			} else {
				transaction.setTransactionType((TransactionType) srTT.getItem());
				transaction.setCashFlow((CashFlow) srAcc1.getItem());
				// Price and amount 2 share secondSum. Amount 2 is written second, so it wins for
				// identifier 2.
				if (edit_price.getVisibility() == View.VISIBLE) {
					transaction.setSecondSum(Double.parseDouble(edit_price.getText().toString()));
				}
				if (edit_amount2.getVisibility() == View.VISIBLE) {
					if (((TransactionType) srTT.getItem()).getIdentifier() == 2) {
						transaction.setSecondSum(Double.parseDouble(edit_amount2.getText().toString()));
					}
				}
				if (edit_extra.getVisibility() == View.VISIBLE) {
					transaction.setExtraPayment(Double.parseDouble(edit_extra.getText().toString()));
				}
				if (edit_interest.getVisibility() == View.VISIBLE) {
					transaction.setInterest(Double.parseDouble(edit_interest.getText().toString()));
				}
				if (edit_principal.getVisibility() == View.VISIBLE) {
					transaction.setPrincipal(Double.parseDouble(edit_principal.getText().toString()));
				}
				// The quantitative flag follows the quantity row's visibility, and the count is
				// read only when that row is shown.
				if (rowQuantity.getVisibility() == View.VISIBLE) {
					transaction.setIsQuantitative(true);
					transaction.setCount(Integer.parseInt(edit_quantity.getText().toString()));
				} else
					transaction.setIsQuantitative(false);

				// Only the objects the type uses are attached. The rest stay null from the reset
				// at the top.
				switch (((TransactionType) srTT.getItem()).getIdentifier()) {
				case 0:
					transaction.setCategory((Category) srCat.getItem());
					break;
				case 1:
					transaction.setCategory((Category) srCat.getItem());
					break;
				case 2:
					transaction.setSecondCashFlow((CashFlow) srAcc2.getItem());
					break;
				case 3:
					transaction.setAssets((Assets) srBal.getItem());
					transaction.setCategory((Category) srCat.getItem());
					break;
				case 4:
					transaction.setAssets((Assets) srBal.getItem());
					transaction.setCategory((Category) srCat.getItem());
					break;
				case 5:
					transaction.setLiabilities((Liabilities) srBal.getItem());
					transaction.setCategory((Category) srCat.getItem());
					break;
				case 6:
					transaction.setLiabilities((Liabilities) srBal.getItem());
					transaction.setCategory((Category) srCat.getItem());
					break;
				}
				// The condition holds only for identifier 6 with a non-quantitative liability. The
				// sum is then interest plus principal plus extra payment, and in every other case
				// it comes from amount 1.
				if (((TransactionType) srTT.getItem()).getIdentifier()==6 && (!(((TransactionType) srTT.getItem()).getIdentifier()==6) || transaction.getLiabilities().getIsQuantitative()==false)) {
					transaction.setSum(transaction.getInterest() + transaction.getPrincipal() +transaction.getExtraPayment());
				} else {
					transaction.setSum(Double.parseDouble(edit_amount1.getText().toString()));
				}
				// The payee may be null, because no check above requires one.
				transaction.setClassType((ClassType) srCT.getItem());
				transaction.setPayee((Payee) srP.getItem());

				// The balance-change answer is stored from the assets flag or the liabilities
				// flag, split at identifier 5.
				if (((TransactionType) srTT.getItem()).getIdentifier() < 5) {
					transaction.setIsBalanceChanged(flag_increase_assets);
				} else {
					transaction.setIsBalanceChanged(flag_increase_liabilities);
				}

				transaction.setDate(date);
				transaction.setDescription(edit_description.getText().toString());

				// Mode 0 saves as class type 0, and every other mode saves as class type 4.
				if (transaction_select == 0) {
					transaction.setTransactionClassType(0);
				} else {
					transaction.setTransactionClassType(4);
				}

				// Editing a type-0 transaction unregisters it before the edit and registers it
				// again after. Class type 4 is only stored and never registered.
				if (editMode == ModeEdit) {
					if (transaction.getTransactionClassType() == Transaction.TransactionClassTypeRegistered) {
						transactionLogic.unregisterTransaction(transaction);
						transactionLogic.checkOpeningTransaction(transaction);
						transactionLogic.editObject(transaction);
						transactionLogic.registerTransaction(transaction);
					} else if (transaction.getTransactionClassType() == Transaction.TransactionClassTypeTemplate) {
						transactionLogic.editObject(transaction);
					}
				} else {
					// A new type-0 transaction goes through the opening check and registration
					// before it is added.
					if (transaction.getTransactionClassType() == Transaction.TransactionClassTypeRegistered) {
						transactionLogic.checkOpeningTransaction(transaction);
						transactionLogic.registerTransaction(transaction);
						transactionLogic.addObject(transaction);
					} else if (transaction.getTransactionClassType() == Transaction.TransactionClassTypeTemplate) {
						transactionLogic.addObject(transaction);
					}
				}
				// Clearing backOrCancel before finish stops onDestroy from reloading the
				// transaction and losing the saved values.
				backOrCancel = false;
				finish();
			}
		}
	}

	/**
	 * Closes without saving. In edit mode onDestroy then reloads the transaction.
	 */
	private void clickRevert() {
		finish();
	}

	/**
	 * Asks for confirmation. The answer arrives in onActivityResult as RequestCodeDelete.
	 */
	private void clickDelete() {
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item), "", new String[] {
				getString(R.string.YesButtonTitle), getString(R.string.NoButtonTitle) }, RequestCodeDelete);
	}

	/**
	 * Choosing the current mode again does nothing. Any other mode updates the label and the
	 * layout.
	 */
	private void clickSelectMode(int position) {
		if (position != transaction_select) {
			transaction_select = position;
			sr_mode.setText(spinner_items[position]);
			buildAppearance();
		}
	}

	/**
	 * Opens the converter for one amount. The value of that amount, or 0 when it is empty or not
	 * yet a number, is passed under "ea", and the currency of the matching cash flow is placed in
	 * vdata. The result code tells onActivityResult which field to fill.
	 */
	private void clickConverter(int numberAmount) {
		Intent intent = new Intent();
		intent.setClass(this, CurrencyConverterView.class);
		int reqCode=RequestCodeConverter1;
		if (numberAmount==2) reqCode=RequestCodeConverter2;
		intent.putExtra("ea", Util.getDoubleFromString((numberAmount==2 ? edit_amount2 : edit_amount1).getText().toString()));
		if (numberAmount==1) vdata.putCurrency(((BaseModelObject)srAcc1.getItem()).getCurrency());
		else vdata.putCurrency(((BaseModelObject)srAcc2.getItem()).getCurrency());
		startActivityForResult(intent, reqCode);
	}
	
	/**
	 * Shows a one-button alert with result code 10, which has no case in onActivityResult.
	 */
	private void mess(int str) {
		Alert.ShowDialog(this, getString(str), "", new String[] { getString(R.string.OkButtonTitle) },
				10);
	}
	
	/**
	 * Shows the first cash flow's currency symbol, or the default currency's symbol when no cash
	 * flow is chosen.
	 */
	private void refreshAmount1Symbol() {
		BaseModelObject bmo = (BaseModelObject) srAcc1.getItem();
		if (bmo != null) tv_amount1_symbol.setText(bmo.getCurrencySymbol());
		else tv_amount1_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
	}
	
	private void refreshAmount2Symbol() {
		BaseModelObject bmo = (BaseModelObject) srAcc2.getItem();
		if (bmo != null) tv_amount2_symbol.setText(bmo.getCurrencySymbol());
		else tv_amount2_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
	}	
	
	/**
	 * Price, principal and extra payment are entered in the balance item's currency, so all three
	 * labels follow srBal or fall back to the default currency.
	 */
	private void refreshExtraPrincipalPriceSymbol() {
		BaseModelObject bmo = (BaseModelObject) srBal.getItem();
		if (bmo != null) {
			tv_extra_symbol.setText(bmo.getCurrencySymbol());
			tv_price_symbol.setText(bmo.getCurrencySymbol());
			tv_principal_symbol.setText(bmo.getCurrencySymbol());
		} else {
			tv_extra_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
			tv_price_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
			tv_principal_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
		}
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Re-checks the converter buttons when the screen returns to the foreground, after a
		// picker may have changed a selection.
		refreshButtonsConverter();
	}
	
	@Override
	public void onDestroy() {
		// Both clickDone and clickRegister change fields on the shared transaction object,
		// clickDone even when its checks fail. Reloading after an unsaved exit in edit mode
		// restores the stored values.
		super.onDestroy();				
		// Here we can reload object.
		if (backOrCancel && editMode==ModeEdit) transactionLogic.reloadObject(transaction);
		CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		for (OnPerformer target : cashFlowTargets) cflogic.removeTarget(target);
	}

}
