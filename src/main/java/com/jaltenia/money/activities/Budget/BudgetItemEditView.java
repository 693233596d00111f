/*
 * Edits one budget plan item of a category: its amount, currency, class type, payee and
 * periodicity. The item and its category come from shared vdata state. Currency, class type, payee
 * and periodicity are picked in other activities started for a result, and the chosen value comes
 * back through vdata. Done parses the amount; if the category already has plan items, an Alert
 * asks for confirmation, and its result comes back through onActivityResult. savePlanItem then
 * trims, splits or deletes the overlapping plan items before adding the edited one. Revert reloads
 * the item and its periodicity from storage and discards in-memory edits.
 */
package com.jaltenia.money.activities.Budget;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.PeriodicityLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.activities.guides.payee.PayeeListView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class BudgetItemEditView extends BaseActivity implements OnClickListener, OnPerformer{

	//Константы id 
	final int idPerformCurrency = 77;
	/**
	 * Ids for the options-menu items, matched in onOptionsItemSelected.
	 */
	final int MenuDone = 1;
	final int MenuRevert = 2;
	         
	
	Category category;
	
	//Элементы интерфейса
	TextView tv_amount_symbol;
	EditText edit_amount;
	Button b_done, b_revert;
	MyImageScaleButton b_periodicity;
	CurrencyRow cr;
	SimpleRow sr_CT, sr_P;
	
	//Переменные для работы
	PlanItem planItem;
	PlanItemLogic planItemLogic;
	PeriodicityLogic periodicityLogic;
	int oldPeriodicityType;
 	
	//Константы для реквестов
	private final int RequestCodeClassType = 1;
	private final int RequestCodePayee = 2;
	private final int RequestCodePeriodicity = 3;
	
	/**
	 * Request codes passed to Alert.ShowDialog; the confirmation result comes back through
	 * onActivityResult under these codes.
	 */
	private final int DialogReguildPlanITems = 4;
	private final int DialogRecalculate = 5;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.budget_item_edit_view);
		
		//Нашли все элементы
		tv_amount_symbol = (TextView)findViewById(R.id.label_amount_symbol);
		b_periodicity = (MyImageScaleButton)findViewById(R.id.button_periodicity);
		edit_amount = (EditText)findViewById(R.id.edit_amount);
		cr = (CurrencyRow)findViewById(R.id.rl_currency);		
		sr_CT = (SimpleRow)findViewById(R.id.rl_class_type);
		sr_P = (SimpleRow)findViewById(R.id.rl_payee);		
		b_done = (Button)findViewById(R.id.button_done);
		b_revert = (Button)findViewById(R.id.button_revert);
		
		//назначаем клик листенер
		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);
		
		//Назначаем бэкграунды
		cr.setTopBackgrounds();
		sr_CT.setMiddleBackgrounds();
		sr_P.setBottomBackgrounds();
		b_periodicity.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);
				
		//Подписываемся на клик
		cr.setOnClickListener(this);
		sr_CT.setOnClickListener(this);
		sr_P.setOnClickListener(this);
		b_periodicity.setOnClickListener(this);
		
		
		// Both the plan item and its category are taken from shared vdata state that the calling
		// screen must set before starting this activity.
		planItem = (PlanItem)vdata.getCurrentObject();
		category = vdata.getCategoryWithSaving();
		
		//установить начальные условия		
		sr_CT.setEmptyText(getString(R.string.ClassTypeName));
		sr_P.setEmptyText(getString(R.string.PayeeTitle));
		
		//установить значения
		sr_CT.setItem(planItem.getClassType());
		sr_P.setItem(planItem.getPayee());
		cr.setItem(planItem.getCurrency());
		// oldPeriodicityType is captured before any defaulting below; clickDone compares it with
		// the current type to choose between the rebuild and recalculate warnings, and -1 skips
		// the rebuild warning.
		if (planItem.getPeriodicity() == null)
			oldPeriodicityType = -1;
		else
			oldPeriodicityType = planItem.getPeriodicity().getPeriodicityType();
		
		//задаем логики
		planItemLogic = (PlanItemLogic)vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		periodicityLogic = (PeriodicityLogic)vdata.dbprovider.getLogicForType(PeriodicityLogic.class); 
		
		// A missing periodicity type is defaulted to 4 after the old type has been recorded, so
		// this default alone never triggers the rebuild warning.
		if(planItem.getPeriodicity().getPeriodicityType()==Periodicity.PeriodicityTypeNever)
			planItem.getPeriodicity().setPeriodicityType(Periodicity.PeriodicityTypePerMonth);
		
		edit_amount.setText(Util.getDoubleStringLong(planItem.getSum().doubleValue()));
		
		refreshAmountSymbol();
		refreshPeriod();
		
		//Устанавливаем тайтл
		setTitle(getIntent().getExtras().getString("title"));
		
		//устанавливаем для едит текст кейборту
		Util.setEditTextInputDouble(edit_amount);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuDone, 0, getString(R.string.button_done)).setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(0, MenuRevert, 0, getString(R.string.button_revert)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MenuDone) {
			clickDone();
		} else if (item.getItemId() == MenuRevert) {
			clickRevert();
		}
		// Returning false still lets the handlers above run; it only reports the item as not
		// consumed.
		return false;
	}
	
	//Переустанавливает символ на наш
	private void refreshAmountSymbol() {
		// With no currency chosen the label gets a single space rather than being left empty.
		Currency currency = (Currency)cr.getItem();
		if(currency == null)
			tv_amount_symbol.setText(" ");
		else
			tv_amount_symbol.setText(currency.getSymbol());
	}
	
	//Устанавливает периоды у кнопку периодичности
	private void refreshPeriod()
	{
		//1. Выставить количество, если надо
		String str = "";
		// Builds a label such as "3x" + period name + " (begin - end)"; the count prefix appears
		// only for custom periodicities, and an open-ended item ends with "... )".
		if(planItem.getPeriodicity().getIsCustom())
			str = planItem.getPeriodicity().getCount() + "x";
		else
			str = "";
		
		//2. Выставить тип периодичности
		switch(planItem.getPeriodicity().getPeriodicityType())
		{
		// Type 2 shows PeriodicityItem_3, and -1 shows the same label as 4; any other type adds no
		// period name.
		case 2:
			str += getString(R.string.PeriodicityItem_3);
			break;
		case 4:
			str += getString(R.string.PeriodicityItem_4);
			break;
		case 5:
			str += getString(R.string.PeriodicityItem_5);
			break;
		case -1:
			str += getString(R.string.PeriodicityItem_4);
			break;
		default:
			break;
		}
		
		//3. Проставляем beginDate
		str += " (" + Util.getStringFromDateSmall(planItem.getBeginDate()) + " - "; 
		
		//4. Проставляем постоянный конец плнового итема
		if (planItem.getEndDate()!=null)
			str += Util.getStringFromDateSmall(planItem.getEndDate()) + ")";
		else
			str += "... )";
		
		//5. Устанавливаем кнопку
		b_periodicity.setText(str);
	}
	
	//Обработка кликов
	public void onClick(View v) {
		if (v==b_done)
		{
			clickDone();
		}
		else if (v==b_revert)
		{
			clickRevert();
		}
		else if (v==cr)
		{
			clickSelectCurrency();
		}
		else if (v==sr_CT)
		{
			clickSelectClassType();
		}
		else if (v==sr_P)
		{
			clickSelectPayee();
		}
		else if (v==b_periodicity)
		{
			clickSelectPeriodicity();
		}		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{		
			//Если это кусок результат и результат Окей, то ставим полученное классТимя
		case RequestCodeClassType:		
			// The chosen class type comes back through vdata's current object, not through the
			// Intent.
			if (resultCode==RESULT_OK)
			{				
				sr_CT.setItem((BaseObject)vdata.getCurrentObject());
			}			
			break;
			
			//Если это кусок результат плательщика и результат Окей, то ставим полученного плательщика
		case RequestCodePayee:
			if (resultCode==RESULT_OK)
			{
				sr_P.setItem((BaseObject)vdata.getCurrentObject());
			}
			break;		
			
		//Если выбрали валюту, то правим валюту
		case CurrencyListView.RequestCode:
			// The currency screen is started with request code 242 and must also return result
			// code 242, rather than RESULT_OK, for the currency to be applied.
			if (resultCode == CurrencyListView.ResultSelect) 
			{
				cr.setItem(vdata.getCurrency());
				refreshAmountSymbol();
			}
			break;
			
		case RequestCodePeriodicity:
			// The periodicity screen receives planItem through vdata and hands back the item it
			// edited, which replaces the reference here before the button label is rebuilt.
			if (resultCode == RESULT_OK)
			{
				//получаем плановый итем и устанавливаем
				planItem = (PlanItem)vdata.getCurrentObject();				
				refreshPeriod();
			}			
			break;
			
			//Пользователь подтверждает пересоздание всех плановых итемов
		case DialogReguildPlanITems:
			// Both confirmation dialogs save only when the result code is 0; any other result
			// leaves the screen open without saving.
			if(resultCode == 0)
			{
				savePlanItem();
			}
			break;
			
			//Пользователь подтверждает пересчет
		case DialogRecalculate:
			if(resultCode == 0)
			{
				savePlanItem();
			}
			break;
		}	
		
	}
		
	//Раз нотифицировали, обновляем символ валюты
	public void onPerform(int id) {
		// 77 matches idPerformCurrency; only that notification updates the amount symbol.
		if (id==idPerformCurrency)
			refreshAmountSymbol();		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reloads the item through clickRevert and then still passes the key to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			clickRevert();
		
		return super.onKeyDown(keyCode, event);
	}
	
	//Сохранить изменения
	private void clickDone() {		
		//считываем Сумму и проверяем на ошибку
		try
		{
			// Invalid text, including an empty field, makes parseDouble throw, so the method shows
			// an alert and returns before anything is saved.
			planItem.setSum(Double.parseDouble(edit_amount.getText().toString()));
		}
		catch(Exception e)
		{
			Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), "", new String[]{getString(R.string.OkButtonTitle)}, 50);
			return;
		}	
		
		//Проверяем, есть ли у категории бюджеты
		if(category.getPlanItems()!=null && category.getPlanItems().size()>0)
		{
			//a. Проверяем, старая периодичность не равна новой, то высвечиваем сообщение о необходимости пересоздания всех плановых итемов
			if(oldPeriodicityType != -1 && oldPeriodicityType != planItem.getPeriodicity().getPeriodicityType())
			{
				// This dialog appears only when the item had a periodicity type when the screen
				// opened and that type has since changed.
				Alert.ShowDialog(this, getString(R.string.RebuildPlanItemsMessage), "", new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, DialogReguildPlanITems);
			}
			//б. В остальных случаях высвечиваем сообщение о необходимости пересчета бюджета
			else
			{
				Alert.ShowDialog(this, getString(R.string.BudgetWarningMessage), "", new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, DialogRecalculate);
			}
		}
		//Если сам бюджет новоявленный, то сразу - save
		else
		{						
			// If the category has no plan items, there is nothing to reconcile, so the item is
			// saved without a confirmation dialog.
			savePlanItem();
		}
	}
	
	//Метод сейва
	private void savePlanItem()
	{
		CategoryLogic categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
		//подставляем иходные данные		
		planItem.setClassType((ClassType)sr_CT.getItem());
		planItem.setPayee((Payee)sr_P.getItem());
		planItem.setCurrency(cr.getCurrency());
		
		DatabaseProvider provider = vdata.dbprovider;		
				
		//Если у бюджета нет конца, то удаляем все плановые итемы после и включая текущий, проверяем, не подпадает ли бюджет под существующ плановыйИтем
		if(planItem.getEndDate()==null)
		{
			//удаляем все все все
			categoryLogic.deleteAllPlanItemsFrom(planItem.getBeginDate(), category, planItem.getIsIncome());
			//проверяем, подпадает ли под какой то интервал наш бюджет
			PlanItem currentPlanItem = null;
			// With no end date, every plan item from the begin date onward is deleted first; then
			// the loop finds an earlier item still running on that date, which must be cut short.
			// If several match, the last one in list order wins.
			Date bd = planItem.getBeginDate();
			for(int i=0;i<category.getPlanItems().size();i++)
			{
				PlanItem plitm = category.getPlanItems().get(i);
				// compareTo(bd) < 1 means it begins on or before bd, since Date.compareTo returns
				// -1, 0 or 1.
				if(plitm.getBeginDate().compareTo(bd)<1 && (plitm.getEndDate()==null || plitm.getEndDate().compareTo(bd)>0) )
					currentPlanItem = plitm;
			}
			//если все таки подпал под интервал, то все оборвали до наего бюджета
			if(currentPlanItem != null)
			{
				// The begin date is cloned so the edited item's own date is not changed. setDate
				// on a lenient Date rolls over month boundaries, so a begin date of 1 March gives
				// an end date of the last day of February.
				Date d = (Date)planItem.getBeginDate().clone();
				d.setDate(d.getDate()-1);
				currentPlanItem.setEndDate(d);
				planItemLogic.editObject(currentPlanItem);
			}
		}
		else
		{
			if(planItem.getEndDate() == null)
				categoryLogic.deleteAllPlanItemsFrom(planItem.getBeginDate(), category, category.getFlowType()==Category.FlowTypeIn);
			// Loads the category's plan items for the new item's range into
			// category.getPlanItems(), and the loop below reconciles each of them.
			categoryLogic.loadFullBudgetInfo(category, planItem.getBeginDate(), planItem.getEndDate(), planItem.getIsIncomeInt());
			//тут мы правим существующие бюджеты
			for(int i=0;i<category.getPlanItems().size();i++)
			{
				PlanItem oldPlanItem = category.getPlanItems().get(i);
				//если бюджет актуален
				if(provider.getObject(oldPlanItem.getPrimaryKey()) != null)
				{
					//если суествующий бюджет начинается ДО или РАВНО нового
					if (oldPlanItem.getBeginDate().compareTo(planItem.getBeginDate())<=0)
					{
						//если ег оконецNULL или после нового
						if (planItem.getEndDate()!=null && (oldPlanItem.getEndDate()==null || oldPlanItem.getEndDate().compareTo(planItem.getEndDate())>0))
						{
							// An older item that runs past the new end is split: this tail copy
							// starts the day after the new end and keeps the old end and sum. For
							// example, an old item from 1 Jan to 31 Dec and a new one from 1 Mar
							// to 31 Mar give a tail from 1 Apr to 31 Dec, and the old item is then
							// cut to end on the last day of February.
							PlanItem newPlanItem = new PlanItem();
							
							Date d = (Date)planItem.getEndDate().clone();
							d.setDate(d.getDate()+1);
							newPlanItem.setBeginDate(d);
							newPlanItem.setEndDate(oldPlanItem.getEndDate());
							
							newPlanItem.setParent(planItem.getParentPrimaryKey());
							newPlanItem.setSum(oldPlanItem.getSum());
							newPlanItem.setIsIncome(planItem.getIsIncome());
							newPlanItem.setClassType(planItem.getClassType());
							newPlanItem.setPayee(planItem.getPayee());
							newPlanItem.setCurrency(planItem.getCurrency());
							newPlanItem.setPeriodicity(planItem.getPeriodicity());
							// The tail gets its own Periodicity object, which copies the new
							// item's type, custom flag and count.
							newPlanItem.setPeriodicity(new Periodicity());
							newPlanItem.getPeriodicity().setPeriodicityType(planItem.getPeriodicity().getPeriodicityType());
							newPlanItem.getPeriodicity().setIsCustom(planItem.getPeriodicity().getIsCustomInt());
							newPlanItem.getPeriodicity().setCount(planItem.getPeriodicity().getCount());
							planItemLogic.addObject(newPlanItem);
						}
						// Every item that begins on or before the new one is cut to end the day
						// before the new begin date.
						Date d = (Date)planItem.getBeginDate().clone();
						d.setDate(d.getDate()-1);
						oldPlanItem.setEndDate(d);
						planItemLogic.editObject(oldPlanItem);
					}
					else if (oldPlanItem.getBeginDate().compareTo(planItem.getBeginDate())==1) //если существующий бюджет начинается после нового
					{
						//если его конец задан и не позже конца нового, то удаляем, иначе сдвигаем его начало
						if(oldPlanItem.getEndDate()!=null && oldPlanItem.getEndDate().compareTo(planItem.getEndDate()) != 1)
						{
							// An item starting after the new begin date that also ends on or
							// before the new end date lies entirely inside the new range, so it is
							// removed.
							planItemLogic.deleteObject(oldPlanItem);
						}
						else
						{
							// Otherwise the later item overlaps only the start of the new range,
							// so its start is moved to the day after the new end date.
							Date d = (Date)planItem.getEndDate().clone();
							d.setDate(d.getDate()+1);
							oldPlanItem.setBeginDate(d);
							planItemLogic.editObject(oldPlanItem);
						}
					}
					else
					{
						planItemLogic.deleteObject(oldPlanItem);
					}
				}
			}
		}
		// The edited item is added only after the overlapping items have been adjusted, and it is
		// put back into vdata so the caller can read the saved item after RESULT_OK.
		planItemLogic.addObject(planItem);
		planItemLogic.updateInfo(planItem);
		setResult(RESULT_OK);
		vdata.putCurrentObject(planItem);
		finish();
	}
	
	//Убить все изменения
	private void clickRevert() {				
		// Reloading both objects discards changes made in memory, including any periodicity change
		// made through the periodicity screen.
		planItemLogic.reloadObject(planItem);
		periodicityLogic.reloadObject(planItem.getPeriodicity());
		finish();
	}
	
	//выбрать классТип
	private void clickSelectClassType() {
		Intent intent = new Intent();
		intent.setClass(this, ClassTypeListView.class);		
		// forSelect asks the list to return a choice; the chosen item comes back through vdata.
		intent.putExtra("forSelect", true);
		startActivityForResult(intent, RequestCodeClassType);
	}
	
	//выбрать плательщика
	private void clickSelectPayee() {
		Intent intent = new Intent();
		intent.setClass(this, PayeeListView.class);
		intent.putExtra("forSelect", true);
		startActivityForResult(intent, RequestCodePayee);
	}
	
	//выбрать периодичность
	private void clickSelectPeriodicity() {
		Intent intent = new Intent();
		intent.setClass(this, BudgetPeriodicitySelect.class);
		// The periodicity screen reads the item to edit from vdata's current object.
		vdata.putCurrentObject(planItem);
		startActivityForResult(intent, RequestCodePeriodicity);
	}
	
	//выбрать валюту
	private void clickSelectCurrency() {
		Intent intent = new Intent();
		intent.setClass(this, CurrencyListView.class);
		intent.putExtra("for result", true);
		// The extra key contains a space, and the request code 242 must match the case in
		// onActivityResult.
		startActivityForResult(intent, CurrencyListView.RequestCode);
	}
	
}
