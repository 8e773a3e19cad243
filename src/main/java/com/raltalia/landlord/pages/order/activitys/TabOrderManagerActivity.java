/*
 * Shows a landlord's orders as seven swipeable list pages, one per order state, under a tab strip
 * and a shared title bar. The pager adapter creates or recovers each page's fragment, keeps it in
 * a field, and gives it the one listener instance. Through that listener the pages change the
 * title, toggle new-order marks on tabs or on a separate icon, and switch the visible page. A page
 * change records currentIndex, which gates title updates, and asks the newly selected fragment to
 * refresh its title. Back needs two presses within 2.5 seconds to leave, and leaving resets the
 * order manager's new-order total to 0.
 */
package com.raltalia.landlord.pages.order.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.order.data.OrderCheckInModel;
import com.raltalia.landlord.pages.order.data.OrderInvalidModel;
import com.raltalia.landlord.pages.order.data.OrderLeavingModel;
import com.raltalia.landlord.pages.order.data.OrderToDoCommentModel;
import com.raltalia.landlord.pages.order.data.OrderToDoConfirmModel;
import com.raltalia.landlord.pages.order.data.OrderToDoLeaveModel;
import com.raltalia.landlord.pages.order.data.OrderToDoPayModel;
import com.raltalia.landlord.pages.order.fragment.OrderCheckInFragment;
import com.raltalia.landlord.pages.order.fragment.OrderInvalidFragment;
import com.raltalia.landlord.pages.order.fragment.OrderLeavingFragment;
import com.raltalia.landlord.pages.order.fragment.OrderToDoCommentFragment;
import com.raltalia.landlord.pages.order.fragment.OrderToDoConfirmFragment;
import com.raltalia.landlord.pages.order.fragment.OrderToDoLeaveFragment;
import com.raltalia.landlord.pages.order.fragment.OrderToDoPayFragment;
import com.raltalia.landlord.utils.Utils;
import com.raltalia.landlord.widget.viewpageindicator.IconPagerAdapter;
import com.raltalia.landlord.widget.viewpageindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

public class TabOrderManagerActivity extends FragmentActivity {

   /**
    * Tab labels in page order. Their count sets the page count, and indices 0 to 6 match the
    * switch cases in the adapter and in the page listener.
    */
   private static final String[] TITLE = { "待确认", "待付款", "待入住", "入住中", "入住完成", "待评价", "失效"};

   /**
    * Tab icon resource ids, one per page, all starting at 0. The array is static, so every
    * instance of this activity shares it, and only indices 0 and 5 are changed below.
    */
   private static final int[] ICONS = new int[7];

   private TabPageIndicator indicator;

   private TextView tvTitle;

   private OrderToDoConfirmFragment toDoConfirmFragment;
   
   private OrderToDoPayFragment toDoPayFragment;

   private OrderToDoLeaveFragment toDoLeaveFragment;
   
   private OrderLeavingFragment leavingFragment;
   
   private OrderCheckInFragment checkInFragment;
   
   private OrderInvalidFragment invalidFragment;
      
   private OrderToDoCommentFragment toDoCommentFragment;
   
   /**
    * Index of the page the user is on; it starts at page 0 and only onPageSelected changes it.
    */
   private int currentIndex = 0;
   
   private boolean showToDoConfirm = false;
   
   private boolean showToDoComment = false;
   
   private ImageView ivToDoConfirm, ivToDoComment, ivToDoPay;
   
   private UpdateOrderTitleImpl updateOrderTitleImpl = new UpdateOrderTitleImpl();
   
   /**
    * Set for 2.5 seconds by confirmExit; while it is true, the next back press finishes the
    * activity.
    */
   boolean exit = false;

   @Override
   protected void onCreate(@SuppressWarnings("unused") Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.order_tab_manager_fragment);
      // Registered here and removed in onDestroy, so each push has a matching pop.
      LandlordApplication.pushStack(this);
      TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

      ViewPager pager = (ViewPager) findViewById(R.id.pager);
      pager.setAdapter(adapter);

      indicator = (TabPageIndicator) findViewById(R.id.indicator);
      // The indicator takes over the pager, which is why the page listener below is set on the
      // indicator rather than on the pager.
      indicator.setViewPager(pager);

      tvTitle = (TextView) findViewById(R.id.mainTitle);
      tvTitle.setText("订单管理");
      
      ivToDoConfirm = (ImageView) findViewById(R.id.iv_todoComfirm);
      ivToDoComment = (ImageView) findViewById(R.id.iv_todoComment);
      ivToDoPay = (ImageView) findViewById(R.id.iv_todoPay);
      // The markers start hidden until a page reports new orders.
      ivToDoConfirm.setVisibility(View.INVISIBLE);
      ivToDoComment.setVisibility(View.INVISIBLE);
      ivToDoPay.setVisibility(View.INVISIBLE);
      
      indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(@SuppressWarnings("unused") int state) {}

         @Override
         public void onPageScrolled(@SuppressWarnings("unused") int position, @SuppressWarnings("unused") float positionOffset,
                 @SuppressWarnings("unused") int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            currentIndex = position;
            // Only the selected page's fragment is asked to refresh its title; a position outside
            // 0 to 6 does nothing.
            switch(currentIndex){
            case 0:
               toDoConfirmFragment.updateSelecedTitle();
               break;
            case 1:
               toDoPayFragment.updateSelecedTitle();
               break;
            case 2:
               toDoLeaveFragment.updateSelecedTitle();
               break;
            case 3:
               leavingFragment.updateSelecedTitle();
               break;
            case 4:
               checkInFragment.updateSelecedTitle();
               break;
            case 5:
               toDoCommentFragment.updateSelecedTitle();
               break;
            case 6:
               invalidFragment.updateSelecedTitle();
               break;
            default:
               break;
            }
         }
      });
   }

   /**
    * Backs both the pager and the tab strip: pages come from getItem or instantiateItem, titles
    * from TITLE and icons from ICONS.
    */
   class TabPageIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
      public TabPageIndicatorAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         switch(position){
         case 0:
            toDoConfirmFragment = new OrderToDoConfirmFragment(new OrderToDoConfirmModel());
            toDoConfirmFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return toDoConfirmFragment;
         case 1:
            toDoPayFragment = new OrderToDoPayFragment(new OrderToDoPayModel());
            toDoPayFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return toDoPayFragment;
         case 2:
            toDoLeaveFragment = new OrderToDoLeaveFragment(new OrderToDoLeaveModel());
            toDoLeaveFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return toDoLeaveFragment;
         case 3:
            leavingFragment = new OrderLeavingFragment(new OrderLeavingModel());
            leavingFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return leavingFragment;
         case 4:
            checkInFragment = new OrderCheckInFragment(new OrderCheckInModel());
            checkInFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return checkInFragment;
         case 5:
            toDoCommentFragment = new OrderToDoCommentFragment(new OrderToDoCommentModel());
            toDoCommentFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return toDoCommentFragment;
         case 6:
            invalidFragment = new OrderInvalidFragment(new OrderInvalidModel());
            invalidFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            return invalidFragment;
         default:
            break;
         }
         return null;
      }

      /**
       * Also stores pages restored by the fragment manager, which do not pass through getItem.
       */
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         Fragment fragment = (Fragment) super.instantiateItem(container, position);
         // The cast for each position must match the class that getItem creates for that position.
         // The listener is set again so that a fragment restored by the fragment manager also
         // reports to this activity's instance.
         switch(position){
         case 0:
            toDoConfirmFragment = (OrderToDoConfirmFragment) fragment;
            toDoConfirmFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 1:
            toDoPayFragment = (OrderToDoPayFragment) fragment;
            toDoPayFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 2:
            toDoLeaveFragment = (OrderToDoLeaveFragment) fragment;
            toDoLeaveFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 3:
            leavingFragment = (OrderLeavingFragment) fragment;
            leavingFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 4:
            checkInFragment = (OrderCheckInFragment) fragment;
            checkInFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 5:
            toDoCommentFragment = (OrderToDoCommentFragment) fragment;
            toDoCommentFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         case 6:
            invalidFragment = (OrderInvalidFragment) fragment;
            invalidFragment.setUpdateOrderTitleListener(updateOrderTitleImpl);
            break;
         default:
            break;
         }
         return fragment;
      }

      @Override
      public void destroyItem(@SuppressWarnings("unused") ViewGroup container, @SuppressWarnings("unused") int position, @SuppressWarnings("unused") Object object) {

      }

      @Override
      public int getCount() {
         return TITLE.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
         // The modulo keeps any index in range; for example, position 9 gives 9 % 7 = 2.
         return TITLE[position % TITLE.length];
      }

      @Override
      public int getIconResId(int index) {
         // Returns 0 until a new-order flag sets a drawable for index 0 or 5.
         return ICONS[index];
      }
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      LandlordApplication.popStack(this);
   }

   @Override
   public void onBackPressed() {
      // The first press arms exit through confirmExit; a second press inside the window finishes
      // the activity and clears the new-order total.
      if (exit){
         super.onBackPressed();
         //退出清空新单标示
         LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
         this.finish();
      }else{
         confirmExit();
      }
      return;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key follows the same two-press rule as onBackPressed, and returning true keeps
      // the default back handling from also running.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (exit){
            //退出清空新单标示
            LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
            this.finish();
         }else{
            confirmExit();
         }
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   public void confirmExit() {
      Utils.showToast(this, R.string.msg_exit_message);
      exit = true;
      // The Handler runs on the current thread's Looper and disarms the exit after 2500 ms. For
      // example, a second press at 3 seconds finds exit false and shows the toast again instead of
      // leaving.
      Handler mHandler = new Handler();
      Runnable r = new Runnable() {
         public void run() {
            exit = false;
         }
      };
      mHandler.postDelayed(r, 2500);
   }
  
   @Override
   protected void onResume() {
      super.onResume();
      MobclickAgent.onEvent(this, "order_management");
      MobclickAgent.onPageStart("TabOrderManagerActivity");
      MobclickAgent.onResume(this);
    
      // This static flag is set elsewhere. When it is set, the to-do-confirm page cancels and
      // reloads unless it is already loading. The flag is cleared either way, so one setting
      // causes at most one reload.
      if(TabHostActivity.isFromToast){
         if(toDoConfirmFragment!=null&&!toDoConfirmFragment.getModel().isLoadingData()){
         toDoConfirmFragment.getModel().cancelLoad();
         toDoConfirmFragment.reload();
         }
         TabHostActivity.isFromToast = false;
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd("TabOrderManagerActivity"); 
      MobclickAgent.onPause(this);
   }

   public interface UpdateOrderTitleListener {
      public void updateOrderTitle(int sortId, String title);
      
      public void initOrderTitle(int sortId, String title);
      
      public void showToDoConfirmOrderNewFlag(boolean isShow);
      
      public void showToDoCommentOrderNewFlag(boolean isShow);
      
      public void showToDoPayOrderNewFlag(boolean isShow);
      
      public void switchToIndex(int index);
   }
   
   private class UpdateOrderTitleImpl implements UpdateOrderTitleListener{

      @Override
      public void updateOrderTitle(int sortId, String title) {
         // A title from any page other than the current one is ignored. For example, page 1
         // reporting while page 0 is shown leaves the title unchanged.
         if(currentIndex==sortId){
            tvTitle.setText(title);
         }
      }
      
      @Override
      public void initOrderTitle(int sortId, String title) {
         if(currentIndex==sortId){
            tvTitle.setText(title);
         }
      }

      @Override
      public void showToDoConfirmOrderNewFlag(boolean isShow) {
         // The field records the latest value.
         showToDoConfirm = isShow;
         // The icon change is posted to a Handler on the calling thread's Looper. The shared icon
         // array and the tab strip are therefore updated in a later message, not inside the
         // caller.
         if(showToDoConfirm){
            new Handler().post(new Runnable() {
               @Override
               public void run() {
                  ICONS[0] = R.drawable.btn_new;
                  indicator.notifyDataSetChanged();
               }
            });
         }else{
             new Handler().post(new Runnable() {
                @Override
                public void run() {
                   ICONS[0] = 0;
                   indicator.notifyDataSetChanged();
                }
             });
         }
      }

      @Override
      public void showToDoCommentOrderNewFlag(boolean isShow) {
         showToDoComment = isShow;
         // Works like the confirm flag, but for tab index 5, the sixth page.
         if(showToDoComment){
            new Handler().post(new Runnable() {
               @Override
               public void run() {
                  ICONS[5] = R.drawable.btn_new;
                  indicator.notifyDataSetChanged();
               }
            });
         }else{
            new Handler().post(new Runnable() {
               @Override
               public void run() {
                  ICONS[5] = 0;
                  indicator.notifyDataSetChanged();
               }
            });
         }
      }

      @Override
      public void showToDoPayOrderNewFlag(boolean isShow) {
         // The pay marker is the separate image view rather than a tab icon, so no tab rebuild is
         // needed.
         ivToDoPay.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
      }

      @Override
      public void switchToIndex(int index) {
         // The index uses the page order of TITLE, 0 to 6.
         indicator.setCurrentItem(index);
      }
      
   }
}
