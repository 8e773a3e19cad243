/*
 * Shows one editable time-discount row (date range, stay length in days, discount) bound to a
 * TimeDiscountEntity that holds the values, with dates kept as strings and converted through
 * DateUtil. Taps and focus on the row's parts go to the hosting RoomPriceActivity, which opens the
 * matching picker and writes results back through the setters. The set… methods and initValues
 * then redraw the texts from the entity. Two validators decide whether a row is complete, and one
 * of them lets a wholly blank row pass. The stay-length field is an EditText whose soft keyboard
 * is suppressed, so tapping it only opens the picker.
 */
package com.raltalia.landlord.widget.timediscount;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.room.price.RoomPriceActivity;
import com.raltalia.landlord.utils.DateUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;

/**
 * 时段折扣
 */
public class TimeDiscountView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener  {

	   private View layoutDate, layoutCheckinday, layoutDiscount;
	   private TextView tvDate, tvDiscount, tvCheckindayEndTitle, tvDelete;
	   private RelativeLayout layoutDelete;
	   private View layout10;
       private EditText etCheckinday;
       private Context mContext;
       private ImageView ivLine;
       
       private int TAG = 0;
       
       /**
        * Starts as an empty entity so the getters have something to read before setEntity is
        * called; setEntity swaps in another instance, and all later reads and redraws use that
        * one.
        */
       private TimeDiscountEntity entity = new TimeDiscountEntity();
       private TimeDiscountView timeDiscountView;
       private Runnable showDateActionCallback;
       private Runnable showCheckindayActionCallback;
       private Runnable showDiscountActionCallback;
       private Runnable showDeleteActionCallback;
       
       public TimeDiscountView(Context context) {
    	   super(context);
    	   this.mContext = context;
    	   initView();
       }

       public TimeDiscountView(Context context, AttributeSet attrs) {
    	   super(context, attrs);
    	   this.mContext = context;
    	   initView();
       }
       
       /**
        * Inflates the row layout into this view itself (attach is true), so every findViewById
        * below searches inside the row. Both the containers and the texts inside them get this as
        * click listener, so a tap on either one reaches the same branch of onClick.
        */
       private void initView() {
    	   LayoutInflater.from(getContext()).inflate(R.layout.layout_timediscount_item, this, true);
    	   layoutDate = findViewById(R.id.layout_timediscount_date);
    	   layoutCheckinday = findViewById(R.id.layout_timediscount_checkinday);
    	   layoutDiscount = findViewById(R.id.layout_timediscount_discount);
    	   
    	   tvDate = (TextView)  findViewById(R.id.tv_timediscount_date);
    	   tvDiscount = (TextView)  findViewById(R.id.tv_timediscount_discount);
    	   tvCheckindayEndTitle = (TextView) findViewById(R.id.tv_timediscount_checkinday_end_title);
    	   
    	   etCheckinday = (EditText) findViewById(R.id.et_timediscount_checkinday);
    	   
    	   
    	   tvDelete = (TextView) findViewById(R.id.btn_timediscount_delete); 
    	   
    	   layout10 =  findViewById(R.id.layout_10);
    	   layoutDelete = (RelativeLayout) findViewById(R.id.layout_timediscount_delete);
    	   ivLine = (ImageView) findViewById(R.id.iv_line);
    	   
    	   layoutDate.setOnClickListener(this);
    	   layoutCheckinday.setOnClickListener(this);
    	   layoutDiscount.setOnClickListener(this);
    	   
    	   etCheckinday.setOnClickListener(this);// 入住天数
    	   etCheckinday.setOnFocusChangeListener(this);
    	   
    	   tvDate.setOnClickListener(this);// 日期
    	   tvDiscount.setOnClickListener(this);// 折扣
    	   tvCheckindayEndTitle.setOnClickListener(this);
    	   tvDelete.setOnClickListener(this);// 删除视图
    	   
    	   // Run once while building the row so that focusing the field does not bring up the soft
    	   // keyboard when one of the calls there succeeds; the value comes from the picker the
    	   // activity shows.
    	   disableShowSoftInput(etCheckinday); 
       }
       
       
       /********实体****************************/
      
       public TimeDiscountEntity getEntity() {
    	   return this.entity;
      }
       
       public void setEntity(TimeDiscountEntity entity) {
    	   this.entity = entity;
      }
       
      
       /**
        * Same completeness test as validateViewTo but without a toast: both dates must be set, and
        * neither the check-in days nor the discount may be at 0.
        */
       public boolean validateEntity() {
    	   return getEntity().getStartDate() !=null && getEntity().getEndDate() !=null && getEntity().getCheckinDay()!=0 && getEntity().getDiscount()!=0;
      }
       
      
       public Date getStartDate() {
    	   // The entity keeps the date as a string; null stays null, and anything else is parsed
    	   // by DateUtil.getDateByStr.
    	   return getEntity().getStartDate()==null?null:DateUtil.getDateByStr(getEntity().getStartDate());
      }
       
       public Date getEndDate() {
    	   return getEntity().getEndDate()==null?null: DateUtil.getDateByStr(getEntity().getEndDate());
      }

      
       /**
        * Stores the Date as the string DateUtil.getStringOfDate produces, which is the form
        * getStartDate and setTimeDiscountDate read back.
        */
       public void setStartDate(Date date) {
    	   getEntity().setStartDate(DateUtil.getStringOfDate(date));
      }
       
       public void setEndDate(Date date) {
    	   getEntity().setEndDate(DateUtil.getStringOfDate(date));
      }
       
       
       public double getDiscount() {
    	   return getEntity().getDiscount();
      }
      
       public void setDiscount(double discount) {
    	   getEntity().setDiscount(discount);
      }
      
       public void setCheckinDay(int checkinday) {
    	   getEntity().setCheckinDay(checkinday);
      }
       
       public int getBetweenDate() {
    	   // Defaults to 1 when either date is missing, or when parsing throws ParseException (the
    	   // trace is printed and the default kept). Otherwise the result is DateUtil.daysBetween
    	   // plus one, so a range for which daysBetween gives 0 returns 1.
    	   int days = 1;
    	   if(getEntity().getStartDate()!=null && getEntity().getEndDate()!=null) {
    		   try {
    			   days = DateUtil.daysBetween(getEntity().getStartDate(), getEntity().getEndDate())+1;
    		   } catch (ParseException e) {
    			   e.printStackTrace();
    		   }
    	   }
    	   return days;
      }
      
     
      /********实体****************************/
      
     public TimeDiscountView getTimeDiscountView() {
   		return timeDiscountView;
   	}
      
      
   	public void setTimeDiscountView(TimeDiscountView timeDiscountView) {
   		this.timeDiscountView = timeDiscountView;
   	}
   	
   	public EditText getCheckinDayEt() {
   		return this.etCheckinday;
   	}
      
      
     public int getCurrentTAG() {
    	 return TAG;
     }



     public void setCurrentTAG(int tAG) {
    	   TAG = tAG;
     }
      
     
       public Runnable getShowDateActionCallback() {
    	    return showDateActionCallback;
      }
      
      public void setShowDateActionCallback(Runnable runnable) {
   		this.showDateActionCallback = runnable;
      }
	
      public Runnable getShowCheckindayActionCallback() {
   		return showCheckindayActionCallback;
      }
   	
      public void setShowCheckindayActionCallback(Runnable runnable) {
   		this.showCheckindayActionCallback = runnable;
      }
   	
      
      public Runnable getShowDiscountActionCallback() {
   		return showDiscountActionCallback;
      }
      
	  public void setShowDiscountActionCallback(Runnable runnable) {
		this.showDiscountActionCallback = runnable;
	  }
		
	  public Runnable getShowDeleteActionCallback() {
		 return showDeleteActionCallback;
	  }
	  public void setShowDeleteActionCallback(Runnable runnable) {
		 this.showDeleteActionCallback = runnable;
	  }
      
     
	 public void setTimeDiscountDate() {
    	  // A row counts as dated only when both ends are set; if only one end is set, the prompt
    	  // text is still shown.
    	  if(getEntity().getStartDate()==null || getEntity().getEndDate()==null) {
        	  tvDate.setText("请选择日期");
    	  } else {
    		  tvDate.setText(DateUtil.getSimpleDate2(getEntity().getStartDate())+"至"+DateUtil.getSimpleDate2(getEntity().getEndDate()));
    	  }
      }
      
      /**
       * 设置选择打折按钮的文本
       */
      public void setTimeDiscount_Discount() {
    	  // 0 is the unset marker throughout this class, so a discount of 0 shows the prompt
    	  // instead of a number; for example, 8.5 is shown as 8.5 followed by the discount unit.
    	  if(getEntity().getDiscount()==0) {
    		  tvDiscount.setText("请设置折扣");
    	  } else {
    		  tvDiscount.setText(String.valueOf(getEntity().getDiscount())+"折");
    	  }
      }
      
      /**
       * 设置选入住天数
       */
      public void setTimeDiscountCheckinDay() {
      	// 0 again means unset and leaves the field empty; a nonzero value is written into the
      	// field and the cursor is moved to its end.
      	if(getEntity().getCheckinDay()==0) {
      		etCheckinday.setText("");
      	} else {
      		etCheckinday.setText(String.valueOf(getEntity().getCheckinDay()));
      		etCheckinday.setSelection(etCheckinday.getText().toString().length());
      	}
      }
      
      /**
       * 重置
       */
      public void clearCheckinDay() {
    	  // Resets the value to the 0 marker and then redraws, so the field and the entity stay in
    	  // step.
    	  getEntity().setCheckinDay(0);
     	  setTimeDiscountCheckinDay();
      }
      
      public void clearDiscount_Discount() {
    	  getEntity().setDiscount(0);
     	  setTimeDiscount_Discount();
      }
      
      /**
       * Redraws all three displays from the entity. Call it after setEntity or after values
       * change, because the setters alone do not touch the views.
       */
      public void initValues() {
  		  setTimeDiscountDate();
		  setTimeDiscount_Discount();
		  setTimeDiscountCheckinDay();
      }
       
      
      // 修改视图
	   public void updateFirstView() {
		   // Styling for a row that is not the last: the spacer is hidden, the middle background
		   // is used and the separator line is shown. updateLastView sets the opposite state on
		   // the same three views.
		   layout10.setVisibility(View.GONE);
		   layoutDelete.setBackgroundResource(R.drawable.bg_common_center);
		   ivLine.setVisibility(View.VISIBLE);
	   }
	   
	   public void updateLastView() {
		   layout10.setVisibility(View.VISIBLE);
		   layoutDelete.setBackgroundResource(R.drawable.bg_common_bottom);
		   ivLine.setVisibility(View.GONE);
	   }
       
	   public boolean validateViewTo() {
		   // Checks in a fixed order (dates, then days, then discount) and shows the same toast
		   // for the first gap it finds; it returns true only when all three are filled.
		   boolean flag = false;
		   if(getEntity().getStartDate() ==null || getEntity().getEndDate() ==null)  {
			   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
		   } else if(getEntity().getCheckinDay()==0)  {
			   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
		   } else if(getEntity().getDiscount()==0)  {
			   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
		   } else {
			   flag = true;
		   }
		   return flag;
	   }
       
	   public boolean validateView() {
		   boolean flag = true;
		   // 日期不完整且其余未填写时视为空项，不做校验
		   if((getEntity().getStartDate() ==null || getEntity().getEndDate() ==null) &&
				   getEntity().getCheckinDay()==0 && getEntity().getDiscount()==0) {
		   } else {
			   // Reached only when at least one part is filled in, after which the same checks as
			   // validateViewTo apply. Example: dates set, days 3 and discount 0 give false and
			   // one toast.
			   if(getEntity().getStartDate() ==null || getEntity().getEndDate() ==null)  {
				   flag = false;
				   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
			   } else if(getEntity().getCheckinDay()==0)  {
				   flag = false;
				   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
			   } else if(getEntity().getDiscount()==0)  {
				   flag = false;
				   Toast.makeText(mContext, "时段折扣信息未填写完整", Toast.LENGTH_SHORT).show();
			   }
		   }

		   return flag;
	   }
	   
       /**
        * 视图点击事件
        */
	   @Override
		public void onClick(View v) {
		    // Every branch casts the context to RoomPriceActivity, so this view must be built with
		    // that activity as its context, or a click throws ClassCastException. Each handler
		    // gets this row so the activity knows which entity to update. The EditText is also
		    // handled in onFocusChange, because the first tap on an unfocused field gives it focus
		    // instead of firing a click.
		    if(v==tvDelete) {
		    	((RoomPriceActivity) mContext).deleteTimeDiscountView(this);
		    } else if(v==layoutDate || v==tvDate) {
		    	((RoomPriceActivity) mContext).showTimeDiscountDate(this);
		    } else if(v==layoutDiscount || v==tvDiscount) {
		    	((RoomPriceActivity) mContext).showTimeDiscount_Discount(this);
		    } else if(v==layoutCheckinday || v==etCheckinday) {
		    	((RoomPriceActivity) mContext).showTimeDiscountCheckinday(this);
		    } 
		    
		}

	   /**
	    * 视图焦点事件
	    */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			 // Opens the picker only when the field gains focus; losing focus does nothing.
			 if(v==etCheckinday) {
				 if(hasFocus) {
					 ((RoomPriceActivity) mContext).showTimeDiscountCheckinday(this);
			    }
		    }
		}
		
	   
		   public void disableShowSoftInput(EditText editText) {
			// On API 10 and below the input type is cleared to TYPE_NULL. Later levels call the
			// keyboard-on-focus setter by reflection under two names. Each try is separate and
			// swallows its own exception, so a name this platform lacks is simply skipped.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			    editText.setInputType(InputType.TYPE_NULL);
			} else {
			  Class<EditText> cls = EditText.class;
			  Method method;
			  try { 
			      method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			      method.setAccessible(true);
			      method.invoke(editText, false);
			  } catch (Exception e) {
			  }
			  try { 
			      method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
			      method.setAccessible(true);
			      method.invoke(editText, false);
			  } catch (Exception e) {
			  }
			}
	    }

}
