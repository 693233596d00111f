/*
 * Shows five consecutive budget period dates around the current budget date, read from vdata, and
 * lets the user scroll through them by dragging an invisible ListView. Each time the list recycles
 * a row for a new position, getView shifts the five-date window one period forward or back through
 * plusDate or minusDate. The isBeginDate extra switches between picking a period start and a
 * period end. In end mode the window cannot move before the starting date. SET writes the centre
 * date back through vdata.setBeginDate and returns RESULT_OK; CANCEL just finishes.
 */
package com.jaltenia.money.activities.Budget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class BudgetDatePickerView extends BaseActivity implements OnClickListener{
	
	ListView lv;	
	int c=0;
	
	//Элементы ГУЙ
	TextView tv1,tv2,tv3,tv4,tv5;					//отображение дат
	Button b_set,b_cancel;							//кнопки SET и CANCEL
	
	//Переменные для хранения значений дат
	Date date1,date1end,date2,date2end,date3,date3end,date4,date4end,date5,date5end;
	
	//Для работы с текущим плановым итемом
	PlanItem planItem;
	
	//Текущая позиция невидимого списка и смещение даты относительно стартовой
	int current_index,current_date; 
	
	//Переменная, отвечающая за то, какого типа период мы задаем. true - beginDate, false - endDate
	boolean isBeginDate;
	
	//переменная,хранящая старую endDate
	Date oldEndDate;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws when the feature is
        // requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.budget_date_period_picker);
        
        //найти элементы на экране
        tv1 = (TextView)findViewById(R.id.tv_date_1);
        tv2 = (TextView)findViewById(R.id.tv_date_2);
        tv3 = (TextView)findViewById(R.id.tv_date_3);
        tv4 = (TextView)findViewById(R.id.tv_date_4);
        tv5 = (TextView)findViewById(R.id.tv_date_5);        
        
        lv = (ListView)findViewById(R.id.list_date_invisible);
        
        b_set = (Button)findViewById(R.id.button_set);
        b_cancel = (Button)findViewById(R.id.button_cancel);
        b_set.setOnClickListener(this);
        b_cancel.setOnClickListener(this);        
        
        //задать стартовые позиции листов
        current_index = 5000;
        // current_index starts at 5000, the middle of the adapter's 10000 rows, so the list can
        // scroll a long way in both directions; current_date counts how many periods the window
        // has moved from the starting date.
        current_date = 0;
        
        //Получить текущий плановый итем
		planItem = (PlanItem)vdata.getCurrentObject();
		//Получить текущие границы бюджета для данного план итема
		Date d = vdata.getBeginDate();
		//узнать, начало это или конец
		isBeginDate = getIntent().getExtras().getBoolean("isBeginDate");
		
		
        //задать стартовые значения дат
		date3 = d;		
		// date3 is the centre of a five-date window, and its neighbours are stepped with PlanItem
		// methods that differ between begin mode and end mode.
		if (isBeginDate)
		{
			date2 = planItem.getPreviousPeriodDateFor(date3);	
			date1 = planItem.getPreviousPeriodDateFor(date2);			
			date4 = planItem.getNextBeginPeriodDateFor(date3);			
			date5 = planItem.getNextBeginPeriodDateFor(date4);
		}
		else
		{
			date2 = planItem.getPreviousBeginPeriodDateFor(date3);
			date1 = planItem.getPreviousBeginPeriodDateFor(date2);
			date4 = planItem.getNextBeginPeriodDate(date3);
			date5 = planItem.getNextBeginPeriodDate(date4);
		}
		
		//Определяем значения endDate для дат
		date1end = planItem.getEndPeriodDateFor(date1);
		date2end = planItem.getEndPeriodDateFor(date2);
		date3end = planItem.getEndPeriodDateFor(date3);
		date4end = planItem.getEndPeriodDateFor(date4);
		date5end = planItem.getEndPeriodDateFor(date5);
		
		if(isBeginDate)
		{
			tv1.setText(Util.getStringFromDateSmall(date1));
			tv2.setText(Util.getStringFromDateSmall(date2));
			tv3.setText(Util.getStringFromDateSmall(date3));
			tv4.setText(Util.getStringFromDateSmall(date4));
			tv5.setText(Util.getStringFromDateSmall(date5));
		}
		else
		{
			tv1.setText(Util.getStringFromDateSmall(date1end));
			tv2.setText(Util.getStringFromDateSmall(date2end));
			tv3.setText(Util.getStringFromDateSmall(date3end));
			tv4.setText(Util.getStringFromDateSmall(date4end));
			tv5.setText(Util.getStringFromDateSmall(date5end));
			// date3end is cloned, so later changes to that Date object do not reach oldEndDate.
			oldEndDate = (Date) date3end.clone();
		}
			
		
        ListInvisibleAdapter liadapter = new ListInvisibleAdapter();
        lv.setAdapter(liadapter);   
        // The list is put at row 5000 to match current_index, so the first recycled row is
        // compared against the right position.
        lv.setSelection(5000);
        liadapter.notifyDataSetChanged();        
	}
	
	//метод - сместить даты на один период вперёд
	private void plusDate()
	{
		// In begin mode current_date is unbounded; in end mode it only limits backward moves in
		// minusDate and sets the hint colours in getView.
		current_date++;
		
		// The window slides left and only the new fifth date is computed; the other four are
		// reused.
		date1 = date2;
		date2 = date3;
		date3 = date4;
		date4 = date5;
		if(isBeginDate)
			date5 = planItem.getNextBeginPeriodDateFor(date5);
		else
			date5 = planItem.getNextBeginPeriodDate(date5);
		
		if(!isBeginDate)
		{
			//Сдвигаем значения endDate 
			date1end = date2end;
			date2end = date3end;
			date3end = date4end;
			date4end = date5end;
			date5end = planItem.getEndPeriodDateFor(date5);			
		}		
		
		//уствновить значения на кнопочках
        tv1.setText(tv2.getText());
        tv2.setText(tv3.getText());
        tv3.setText(tv4.getText());
        tv4.setText(tv5.getText());
        if(isBeginDate)
        	tv5.setText(Util.getStringFromDateSmall(date5));
        else
        	tv5.setText(Util.getStringFromDateSmall(date5end));
	}
	
	//метод - сместить даты на один период назад
	private void minusDate()
	{		
		//для endDate не уходим раньше стартовой даты
		if(isBeginDate || current_date>0)
		{
			// The guard above stops end mode at current_date 0, so rows before the starting date
			// can be seen but never moved into the centre.
			current_date--;
			
			date5 = date4;
			date4 = date3;
			date3 = date2;
			date2 = date1;
			if(isBeginDate)
				date1 = planItem.getPreviousPeriodDateFor(date1);
			else
				date1 = planItem.getPreviousBeginPeriodDateFor(date1);
			
			if(!isBeginDate)
			{
				//Сдвигаем значения endDate 
				date5end = date4end;
				date4end = date3end;
				date3end = date2end;
				date2end = date1end;
				date1end = planItem.getEndPeriodDateFor(date1);			
			}
			
			//уствновить значения на кнопочках
			tv5.setText(tv4.getText());
			tv4.setText(tv3.getText());
			tv3.setText(tv2.getText());
			tv2.setText(tv1.getText());
			if(isBeginDate)
				tv1.setText(Util.getStringFromDateSmall(date1));
			else
				tv1.setText(Util.getStringFromDateSmall(date1end));
		}	
	}
	
	//Обработка нажатий кнопок
	public void onClick(View v) {

		// The centre row, tv3, is always the chosen value; end mode also stores it through
		// setBeginDate, and the caller reads it from vdata after RESULT_OK.
		if (v==b_set)
		{
			if(isBeginDate)
				vdata.setBeginDate(date3);
			else			
				vdata.setBeginDate(date3end);

			setResult(RESULT_OK);
			finish();
		}
		else if (v==b_cancel)
		{
			finish();
		}
	}
	
	//адаптер невидимого списка, прокрутка которого сдвигает даты
	private class ListInvisibleAdapter extends BaseAdapter
	{
		public int getCount() {
			// The count only has to be large enough that the user never reaches either end while
			// starting from row 5000.
			return 10000;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int index, View v, ViewGroup parent) {			
			//создаём пустую прозрачную строку
			if(v==null)
			{				
				// A new row is tagged with its own index, so it never counts as a scroll; only a
				// recycled row whose tag differs from the requested index does.
				v = new TextView(BudgetDatePickerView.this);
				((TextView)v).setHeight(50);
				((TextView)v).setWidth(300);
				((TextView)v).setBackgroundColor(Color.TRANSPARENT);
				
				((TextView)v).setFocusable(false);
				v.setTag(index);
			}
			//если мы вышли на наибольшее/наименьшее допустимое значеение, то меняем цвет текста у последней даты, на которой мы можем находиться вовнутрь.
			if(!isBeginDate)
			{
				// In end mode, tv2 shows one period and tv1 two periods before the starting date
				// when current_date is 0, so rows that cannot be selected are drawn in the hint
				// colour; at current_date 1 only tv1 remains out of reach.
				if (current_date < 2)
					tv1.setTextColor(getResources().getColor(R.color.text_hint));
				else
					tv1.setTextColor(getResources().getColor(R.color.text_active));
					
				if(current_date == 0)
					tv2.setTextColor(getResources().getColor(R.color.text_hint));
				else
					tv2.setTextColor(getResources().getColor(R.color.text_active));
			}
			
			//если вьюшка переиспользована для другой позиции, значит список прокрутили
			if(index != ((Integer)v.getTag()))
			{
				// прокрутили к меньшему индексу
				if(current_index > index) 
				{
					// Each recycle moves the window exactly one period. For example, if
					// current_index is 5000 and a row is recycled for index 5007, the window moves
					// forward once and current_index becomes 5007.
					current_index = index;				
					minusDate();
				}
				else //прокрутили к большему индексу
				{
					current_index = index;
					plusDate();	
					
				}
				v.setTag(index);
			}
			return v;
		}	
		
	}
	
	
}
