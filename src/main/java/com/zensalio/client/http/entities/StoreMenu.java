/*
 * Models a store menu item that can be bought alone or as a set with a side dish or drink. Base
 * count and price live on the menu. When side_dishes or drinks is non-empty, hasGifts switches
 * counting, pricing, clearing and JSON output to the WithGift entries in withGifts. Each WithGift
 * points back to its menu through belongMenu and adds its own surcharge. Availability comes from
 * two checks: the status code, then the "HH:mm" sale window compared against the device clock at
 * call time.
 */
package com.zensalio.client.http.entities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoreMenu{
    public String name;
    public float price;
    public String cover;
    public String main_cover;
    public String detail_url;
    public String store_id;
    public int id;
    public String begin_time, end_time;
    public int status;
    public int limits;
    public int is_compose;
    public int brand_id;
    public String brand_name, brand_icon;
    public int in_area;
    /**
     * Used only when hasGifts is false. Otherwise each WithGift keeps its own count.
     */
    public int deal_num=0; //这个是套餐的数量
    public int cover_type;
    public int mandatory;//套餐一定要搭配额外一个东西
    public ArrayList<SideDishes> side_dishes;//搭配小吃
    public ArrayList<Drinks> drinks;//搭配饮料
    private String getSellHints(){
        return isTime2Sell()?"热卖中...":("别急！"+begin_time+"~"+end_time+"开抢！");
    }
    /**
     * With gifts, deal_num is ignored. For example, with deal_num 3 and combos counted 1 and 2,
     * this returns 3 from the combos alone.
     */
    public int getDealSum(){
        return (hasGifts())?getWithGiftSum():deal_num;
    }//商品套餐有赠品时，剔除母套
    /**
     * Every emitted object ends with a comma. With gifts, the result is the concatenation of each
     * combo's object, and combos with zero count add nothing.
     */
    public String toJsonObject(){
        if(!hasGifts()){
            return "{\"menu_id\":"+id+",\"amount\":"+deal_num+"},";
        }else{
            StringBuilder sb=new StringBuilder();
            for(WithGift withgift:withGifts){
                sb.append(withgift.toJsonObject());
            }return sb.toString();
        }
    }
    public void clear(){
        deal_num=0;
        if(hasGifts()){
            for(WithGift withgift:withGifts)withgift.deal_num=0;
        }
    }
    private boolean isStatusOk() {
        return status == 1;
    }
    /**
     * Only reached when status is not 1. Status 2 gives the sold-out hint, 9 the sale-window hint,
     * and any other code the normal-selling text.
     */
    private String getStatusHints(){
        return status==2?"菜品售罄！已被吃货抢光！":((status==9)?"别急！"+begin_time+"~"+end_time+"开抢！":"正常售卖中");
    }
    /**
     * Status is checked before the time window, so a sold-out item reports sold out even outside
     * its window. "no error!" means canBuyNow is true.
     */
    public String getError() {
        return !isStatusOk()? getStatusHints() :(!isTime2Sell()? getSellHints() :"no error!");
    }
    public boolean isSidedishesRequired(){
        return mandatory==1;
    }
    public boolean canBuyNow() {
        return isStatusOk()&&isTime2Sell();
    }
    /**
     * Compares "HH:mm" strings by character order, so begin_time and end_time must be zero-padded,
     * like "09:30". Both ends are inclusive. A window that ends before it begins, such as 22:00~02:00,
     * runs across midnight, and a null bound throws.
     */
    private boolean isTime2Sell(){
        String now=new SimpleDateFormat("HH:mm").format(new Date());
        boolean no=now.compareTo(begin_time)>=0,nc=now.compareTo(end_time)<=0;
        return end_time.compareTo(begin_time)<0?no||nc:no&&nc;
    }
    public boolean hasSideDishes(){
        return side_dishes!=null&&!side_dishes.isEmpty();
    }
    public boolean hasDrinks(){
        return drinks!=null&&!drinks.isEmpty();
    }
    /**
     * Looks at the side_dishes and drinks lists, not at withGifts. The combo sums therefore run
     * only when those lists are non-empty, whatever withGifts holds.
     */
    public boolean hasGifts(){
        return hasSideDishes()||hasDrinks();
    }
    public float getWithGiftPriceSum(){
        float pricesum=0;
        for(WithGift withgift:withGifts)pricesum+=withgift.getTotalPrice();
        return pricesum;
    }//商品套餐：价格总计
    public int getWithGiftSum(){
        int sum=0;
        for(WithGift withgift:withGifts)sum+=withgift.deal_num;
        return sum;
    }

    //商品套餐：获取加上赠品后的总价
    public float getPriceSum(){
        // Example: price 20, a combo with surcharge 5 counted 1 and one with surcharge 3 counted
        // 2. That gives 20*3 plus 5*1+3*2, so 71.
        return hasGifts()?(price*getWithGiftSum()+getWithGiftPriceSum()):(price*deal_num);
    }
    /**
     * Starts empty, so the combo loops are safe before any combos are added.
     */
    public ArrayList<WithGift> withGifts=new ArrayList<>();
    /**
     * A side dish or drink that can join a menu, with its own status and sale window. Its
     * difference is the surcharge added per combo.
     */
    public static class Gift{
        public int id;
        public String name;
        public String cover;
        public int difference;
        public String begin_time, end_time;
        public int status;
        private String getSellHints(){
            return isTime2Sell()?"热卖中...":("别急！"+begin_time+"~"+end_time+"开抢！");
        }
        private boolean isStatusOk() {
            return status == 1;
        }
        private String getStatusHints(){
            return status==2?"菜品售罄！已被吃货抢光！":((status==9)?"别急！"+begin_time+"~"+end_time+"开抢！":"正常售卖中");
        }
        public String getError() {
            return !isStatusOk()? getStatusHints() :(!isTime2Sell()? getSellHints() :"no error!");
        }

        public boolean canBuyNow() {
            return isStatusOk()&&isTime2Sell();
        }
        /**
         * Same inclusive, midnight-crossing window rule as the menu's isTime2Sell, applied to this
         * item's own bounds.
         */
        private boolean isTime2Sell(){
            String now=new SimpleDateFormat("HH:mm").format(new Date());
            boolean no=now.compareTo(begin_time)>=0,nc=now.compareTo(end_time)<=0;
            return end_time.compareTo(begin_time)<0?no||nc:no&&nc;
        }
    }//赠品

    public static class SideDishes extends Gift{}//特定小吃
    public static class Drinks extends Gift{}//特定饮料
    /**
     * One chosen pairing of at most one drink and one side dish for belongMenu, with its own
     * count.
     */
    public static class WithGift {
        public String getName() {
            StringBuilder sb=new StringBuilder();
            if(withsideDish!=null)
                sb.append(withsideDish.name+"+");
            if(withdrink!=null)
                sb.append(withdrink.name+"+");
            // At least one of withsideDish or withdrink must be set. The trailing '+' is removed,
            // so a pairing gives "Dish+Drink".
            return sb.deleteCharAt(sb.length()-1).toString();
        }
        public StoreMenu belongMenu;
        public String id;//id.id
        public Drinks withdrink;
        public SideDishes withsideDish;
        public int deal_num = 0;

        public WithGift(Drinks drinks, SideDishes dishes,StoreMenu Menu){
            this.belongMenu=Menu;
            this.withdrink=drinks;
            this.withsideDish=dishes;
            // Drink 4 with side 7 gives "4.7", drink only gives "4.", and side only gives "7".
            this.id=(withdrink==null?"":withdrink.id+".")+(withsideDish==null?"":withsideDish.id);
        }
        public float getDrinksPrice() {
            return withdrink==null?0:withdrink.difference;
        }
        public float getSideDishesPrice(){
            return withsideDish==null?0:withsideDish.difference;
        }
        public float getSinglePrice() {
            return getDrinksPrice()+getSideDishesPrice();
        }
        /**
         * Surcharges only. getTotalPriceOfSets also adds the menu's base price per set.
         */
        public float getTotalPrice(){
            return getSinglePrice()*deal_num;
        }
        public float getTotalPriceOfSets(){
            return (getSinglePrice()+belongMenu.price)*deal_num;
        }
        public boolean canBuyNow() {
            // A missing part counts as available. Only parts that are present must pass their own
            // status and time checks.
            return (withsideDish==null||withsideDish.canBuyNow())&&(withdrink==null||withdrink.canBuyNow());
        }
        /**
         * The side dish is checked before the drink. The result is empty when both can be bought.
         */
        public String getError() {
            if(withsideDish!=null&&!withsideDish.canBuyNow())return withsideDish.getError();
            if(withdrink!=null&&!withdrink.canBuyNow())return withdrink.getError();
            else return "";
        }
        public String toJsonObject(){
            // A missing part is sent as an empty JSON string, while a present part is sent as its
            // numeric id.
            return deal_num==0?"":
            ("{\"menu_id\":"+belongMenu.id+",\"amount\":"+deal_num+",\"side_dish\":"+(withsideDish==null?"\""+""+"\"":withsideDish.id)
                    +",\"drink\":"+(withdrink==null?"\""+""+"\"":withdrink.id)+"},");
        }
    }
}
