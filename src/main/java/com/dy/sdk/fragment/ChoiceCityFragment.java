/*
 * Lets the user pick a province, then optionally a city and a district, from an asset JSON file,
 * and returns the picked names joined by a separator. Each level runs in a fresh launch of the
 * same host activity, whose class name travels in the intent along with the level type, the
 * default choice and that level's list. A click on a row with children starts the next level for a
 * result, while a click on a leaf sets the result and finishes. On the way back each level puts
 * its own key in front, so a three-level pick reaches the first caller as, for example, "A-B-C"
 * through getChoiceCityResult.
 */
package com.dy.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CFileTool;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoiceCityFragment extends Fragment implements View.OnClickListener {

   /**
    * 1.设置请求码
    */
   public final static int REQUEST_CODE_CITY = 100;

   /**
    * 2.设置页面类名（默认页面的类名）
    */
   private String         mClassName;

   /**
    * 3.设置页面默认值
    */
   private String         mChoiceDefault;

   /**
    * choose target
    */
   private List<KeyValue> mTarget;

   /**
    * 4.设置选择结果
    */
   private String         mChoiceResult;

   /**
    * Starts the province level for a result under REQUEST_CODE_CITY; name is the class name of the
    * host activity, and district picking stays off.
    */
   public static void startChoiceCity(Activity context, String name, String defaultCity) { // 选择省
      Intent i = getStartChoiceCityIntent(context, name, defaultCity);
      context.startActivityForResult(i, REQUEST_CODE_CITY);
   }

   /**
    * Same as above, but the caller chooses whether a picked city leads on to a district level.
    */
   public static void startChoiceCity(Activity context, String name, String defaultCity, boolean isChoiceDistrict) { // 选择省
      Intent i = getStartChoiceCityIntent(context, name, CHOICE_PROVINCE, defaultCity, null, isChoiceDistrict);
      context.startActivityForResult(i, REQUEST_CODE_CITY);
   }

   public static Intent getStartChoiceCityIntent(Context context, String name) { // 选择省
      return getStartChoiceCityIntent(context, name, CHOICE_PROVINCE);
   }

   public static Intent getStartChoiceCityIntent(Context context, String name, String defaultCity) { // 选择省
      return getStartChoiceCityIntent(context, name, CHOICE_PROVINCE, defaultCity);
   }

   public static Intent getStartChoiceCityIntent(Context context, String name, int type) {
      return getStartChoiceCityIntent(context, name, type, null);
   }

   public static Intent getStartChoiceCityIntent(Context context, String name, int type, String defaultCity) {
      return getStartChoiceCityIntent(context, name, type, defaultCity, null, false);
   }

   /**
    * Every other overload ends here. The default and target extras are put only when non-null, so
    * the receiving side reads null for them; type and the district flag are always set.
    */
   public static Intent getStartChoiceCityIntent(Context context, String name, int type, String defaultCity, ArrayList<KeyValue> choiceTarget, boolean isChoiceDistrict) {
      Intent i = new Intent();
      i.setClassName(context, name);
      i.putExtra(KEY_CHOICE_TYPE, type);
      i.putExtra(KEY_CHOICE_ACTIVITY_NAME, name); // 页面类名
      if (defaultCity != null) {
         i.putExtra(KEY_CHOICE_DEFAULT, defaultCity);
      }
      if (choiceTarget != null) {
         i.putExtra(KEY_CHOICE_TARGET, choiceTarget);
      }
      i.putExtra(KEY_CHOICE_IS_DISTRICT, isChoiceDistrict);
      return i;
   }

   /**
    * 4.这里获取一下返回结果
    */
   public static String getChoiceCityResult(int requestCode, int resultCode, Intent data) {
      // Returns the joined pick only for this request code with RESULT_OK and a present result
      // extra; any other case yields null.
      if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
         String city = data.getStringExtra(KEY_CHOICE_RESULT);
         if (city != null) {
            return city;
         }
      }
      return null;
   }

   public static final int    CHOICE_PROVINCE     = 1; // 省
   public static final int    CHOICE_CITY         = 2; // 市
   public static final int    CHOICE_DISTRICT     = 3; // 区

   public static final String KEY_CHOICE_TYPE     = "choice_type";
   public static final String KEY_CHOICE_RESULT   = "choice_result";
   public static final String KEY_CHOICE_DEFAULT  = "choice_default";
   public static final String KEY_CHOICE_TARGET   = "choice_target";
   public static final String KEY_CHOICE_ACTIVITY_NAME  = "choice_activity_name";
   public static final String KEY_CHOICE_IS_DISTRICT    = "is_choice_district";

   private boolean            isChoiceDistrict;
   private ListView           mListView;
   private ChoiceCityAdapter  mAdapter;

   private int                mChoiceType         = CHOICE_PROVINCE; // 选择省

   private List<KeyValue>     mData;

   /**
    * Reads the launch extras each time the view is created; the type falls back to province and
    * the district flag to false when absent.
    */
   private void handleIntent() {
      Intent intent = getActivity().getIntent();
      mChoiceType = intent.getIntExtra(KEY_CHOICE_TYPE, CHOICE_PROVINCE);
      mChoiceDefault = intent.getStringExtra(KEY_CHOICE_DEFAULT);
      mTarget = (List<KeyValue>) intent.getSerializableExtra(KEY_CHOICE_TARGET);
      mClassName = intent.getStringExtra(KEY_CHOICE_ACTIVITY_NAME);
      isChoiceDistrict = intent.getBooleanExtra(KEY_CHOICE_IS_DISTRICT, false);
   }

   private boolean isChoiceProvince() {
      return mChoiceType == CHOICE_PROVINCE;
   }

   private boolean isChoiceCity() {
      return mChoiceType == CHOICE_CITY;
   }

   private boolean isChoiceDistrict() {
      return mChoiceType == CHOICE_DISTRICT;
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // handleIntent must run before initView, since getData and the headers depend on the level
      // type, default and target read from the intent.
      View ll = inflater.inflate(R.layout.fragment_choice_city, container, false);
      handleIntent();
      initView(ll);
      return ll;
   }

   private void initView(View view) {
      // Header and footer spacers; the header one is added only after a default row.
      View headerBg = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);
      View footerBg = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);

      mListView = (ListView) view.findViewById(R.id.list_view);
      mAdapter = new ChoiceCityAdapter(getActivity(), getData());
      // Only the top level shows the location header.
      if (isChoiceProvince()) {

         View location = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_location_city, null);
         // Headers and footers are added with isSelectable false, so they never raise item clicks;
         // the default row uses its own click listener instead.
         mListView.addHeaderView(location, null, false);
      }
      // Removes the default entry from the list if it is present, so it shows once as a header row
      // rather than as a normal item.
      KeyValue current = isExistChoiceDefault();
      if (current != null) {
         if (!isChoiceProvince()) {
            View choice = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);
            mListView.addHeaderView(choice, null, false);
         }
         View choice = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_defalut, null);
         choice.setTag(current);
         choice.setOnClickListener(this);
         TextView tv_choiceDefault = (TextView) choice.findViewById(R.id.tv_choice_default);
         tv_choiceDefault.setText(getChoiceDefault());

         mListView.addHeaderView(choice, null, false);
      }
      if (current != null && !TextUtils.isEmpty(current.key)) {
         mListView.addHeaderView(headerBg, null, false);
      }

      mListView.addFooterView(footerBg, null, false);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions count the headers too, so subtracting them maps a click back to an adapter
            // index; with two headers, position 2 is item 0.
            i -= mListView.getHeaderViewsCount();
            KeyValue kv = mAdapter.getItem(i);
            handleKeyValueClick(kv);
         }
      });
      // The adapter is set only after all headers and footers have been added.
      mListView.setAdapter(mAdapter);
      mAdapter.notifyDataSetChanged();
   }

   /**
    * The three branches are exclusive because mChoiceType is fixed per level. For a province with
    * no cities, the province itself is the result; otherwise its key is kept and the city level
    * starts with the province's child list. A city is a leaf unless district picking is on and
    * districts exist. A district is always a leaf.
    */
   public void handleKeyValueClick(KeyValue kv) {
      if (kv != null) {
         if (isChoiceProvince()) {
            ArrayList<KeyValue> cityData = getCitys(kv.value);
            if (cityData == null || cityData.isEmpty()) { // 不存在，直接返回结果
               finishChoice(kv);
            } else { // 存在，选择市
               // Kept so onActivityResult can put it in front of the child level's answer.
               mChoiceResult = kv.key;
               Intent intent = getStartChoiceCityIntent(getActivity(), mClassName, CHOICE_CITY, mChoiceDefault, cityData, isChoiceDistrict);
               getActivity().startActivityForResult(intent, REQUEST_CODE_CITY);
            }
         }
         if (isChoiceCity()) {
            if (!isChoiceDistrict) {
               finishChoice(kv);
            } else {
               ArrayList<KeyValue> districtData = getDistricts(kv.value);
               if (districtData == null || districtData.isEmpty()) { // 不存在，直接返回结果
                  finishChoice(kv);
               } else { // 存在，选择区
                  mChoiceResult = kv.key;
                  Intent intent = getStartChoiceCityIntent(getActivity(), mClassName, CHOICE_DISTRICT, mChoiceDefault, districtData, isChoiceDistrict);
                  getActivity().startActivityForResult(intent, REQUEST_CODE_CITY);
               }
            }
         }
         if (isChoiceDistrict()) {
            finishChoice(kv);
         }
      }
   }

   /**
    * Returns and removes the first item whose key equals this level's default part, or null when
    * none matches. The removal changes the adapter's list, which is the same list as mData.
    */
   public KeyValue isExistChoiceDefault() {
      int index = isExistKey(mAdapter.getData(), getChoiceDefault());
      if (index == -1) {
         return null;
      } else {
         return mAdapter.getData().remove(index);
      }
   }

   /**
    * Linear search for the first exact key match; gives -1 for an empty key or for a null or empty
    * list.
    */
   public int isExistKey(List<KeyValue> target, String key) {
      if (TextUtils.isEmpty(key) || target == null || target.isEmpty()) {
         return -1;
      } else {
         for (int i = 0; i < target.size(); i++) {
            if (key.equals(target.get(i).key)) {
               return i;
            }
         }
         return -1;
      }
   }

   /**
    * Picks this level's part of the joined default by position. With separator "-" and default
    * "A-B-C", the province gets A, the city B and the district C; "A" alone gives null at the city
    * level. The separator is passed to String.split, so it is read as a regex.
    */
   public String getChoiceDefault() {
      if (isChoiceProvince()) {
         if (!TextUtils.isEmpty(mChoiceDefault)) {
            String[] temp = mChoiceDefault.split(getSplit());
            if (temp != null && temp.length != 0) {
               return temp[0];
            }
         }
      } else if (isChoiceCity()) {
         if (!TextUtils.isEmpty(mChoiceDefault)) {
            String[] temp = mChoiceDefault.split(getSplit());
            if (temp != null && temp.length >= 2) {
               return temp[1];
            }
         }
      } else if (isChoiceDistrict()) {
         if (!TextUtils.isEmpty(mChoiceDefault)) {
            String[] temp = mChoiceDefault.split(getSplit());
            if (temp != null && temp.length >= 3) {
               return temp[2];
            }
         }
      }

      return null;
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.btn_choice_default) {
         KeyValue kv = (KeyValue) v.getTag();
         handleKeyValueClick(kv);
      }
   }

   /**
    * Row item: key is shown and returned as the result part, and value holds the child list for
    * the next level, or null for districts. It is Serializable so lists of it can travel as an
    * intent extra.
    */
   public static class KeyValue implements Serializable {

      private static final long serialVersionUID = 696272844762175408L;
      public String             key;
      public Object             value;

      public KeyValue(String key, Object value) {
         this.key = key;
         this.value = value;
      }

      @Override
      public String toString() {
         return "KeyValue{" + "key='" + key + '\'' + ", value=" + value + '}';
      }
   }

   /**
    * Sets this level's key as the result and closes this level, handing control back to the
    * previous level or the first caller.
    */
   private void finishChoice(KeyValue kv) {
      setResult(kv.key);
      getActivity().finish();
   }

   private void setResult(String city) {
      Intent i = new Intent();
      i.putExtra(KEY_CHOICE_RESULT, city);
      getActivity().setResult(Activity.RESULT_OK, i);
   }

   /**
    * Static, so all instances share it; it is used both to join results and to split the default,
    * and changing it mid-pick mixes separators.
    */
   private static String SPLIT_LOGO = "-";

   public static void setSplit(String s) {
      SPLIT_LOGO = s;
   }

   public static String getSplit() {
      return SPLIT_LOGO;
   }

   /**
    * Receives a child level's answer; with mChoiceResult "A" and a child result "B-C", the result
    * becomes "A-B-C". Any OK result from the child closes this level too, so the chain unwinds to
    * the first caller, while a cancel leaves this level open.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
         String city = data.getStringExtra(KEY_CHOICE_RESULT);
         if (city != null) {
            setResult(mChoiceResult + getSplit() + city);
         }
         getActivity().finish();
      }
   }

   /**
    * Lists the keys of the current level. The list passed in is held, not copied, so edits to it
    * show after notifyDataSetChanged.
    */
   public static class ChoiceCityAdapter extends BaseAdapter {

      private Context mContext;
      private List<KeyValue> mData;

      public ChoiceCityAdapter(Context context, List<KeyValue> data) {
         mContext = context;
         mData = data;
      }

      public List<KeyValue> getData() {
         return mData;
      }

      @Override
      public int getCount() {
         return mData.size();
      }

      @Override
      public KeyValue getItem(int i) {
         return mData.get(i);
      }

      @Override
      public long getItemId(int i) {
         return i;
      }

      @Override
      public View getView(int i, View convertView, ViewGroup viewGroup) {
         ViewHolder vh;
         if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice_city, null);
            vh = new ViewHolder();
            vh.content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.divider = convertView.findViewById(R.id.divider_line);
            convertView.setTag(vh);
         } else {
            vh = (ViewHolder) convertView.getTag();
         }
         vh.content.setText(mData.get(i).key);
         // The last row hides its divider, and the footer spacer follows it.
         if (i == getCount() - 1) {
            vh.divider.setVisibility(View.GONE);
         } else {
            vh.divider.setVisibility(View.VISIBLE);
         }
         return convertView;
      }

      /**
       * Null empties the list in place, which also empties any list shared with it; otherwise the
       * reference is swapped.
       */
      public void refresh(List<KeyValue> data) {
         if (data == null) {
            mData.clear();
         } else {
            mData = data;
         }
         notifyDataSetChanged();
      }

      class ViewHolder {
         TextView content;
         View     divider;
      }
   }

   // « get address

   private List<Map>   mCities;
   private Gson        mGson = new Gson();

   /**
    * Loads and parses cities.json once and keeps the list under citylist. On any failure mCities
    * stays null and the error is printed, so the next call tries again.
    */
   public List<Map> getAllCities() {
      if (mCities != null) {
         return mCities;
      }
      try {
         InputStream is = CFileTool.loadFileFromAsset(getActivity(), "cities.json");
         String str = CFileTool.readString(is);
         mCities = (List<Map>) mGson.fromJson(str, Map.class).get("citylist");
      } catch (Exception e) {
         e.printStackTrace();
      }
      return mCities;
   }

   /**
    * Top-level list: each entry's p field becomes the key and its c field the value, which
    * getCitys later reads as a list. Returns null when the asset could not be loaded.
    */
   public ArrayList<KeyValue> getProvinces() {
      if (getAllCities() == null) {
         return null;
      } else {
         ArrayList<KeyValue> list = new ArrayList<>();
         for (Map m : getAllCities()) {
            String key = (String) m.get("p");
            Object value = m.get("c");
            list.add(new KeyValue(key, value));
         }
         return list;
      }
   }

   /**
    * Turns a province's value into city items from the n and a fields. Returns null when the asset
    * is unavailable, when the value is null or empty, or when it is not a list of maps, since the
    * cast failure is caught.
    */
   public ArrayList<KeyValue> getCitys(Object json) {
      if (getAllCities() == null) {
         return null;
      } else {
         try {
            List<Map> temp = (List<Map>) json;
            if (temp == null || temp.isEmpty()) {
               return null;
            }
            ArrayList<KeyValue> list = new ArrayList<>();
            for (Map m : temp) {
               String key = (String) m.get("n");
               Object value = m.get("a");
               list.add(new KeyValue(key, value));
            }
            return list;
         } catch (Exception e) {
            e.printStackTrace();
         }
         return null;
      }
   }

   /**
    * Like getCitys, but reads only s and sets a null value, so each district is a leaf.
    */
   public ArrayList<KeyValue> getDistricts(Object json) {
      if (getAllCities() == null) {
         return null;
      } else {
         try {
            List<Map> temp = (List<Map>) json;
            if (temp == null || temp.isEmpty()) {
               return null;
            }
            ArrayList<KeyValue> list = new ArrayList<>();
            for (Map m : temp) {
               String key = (String) m.get("s");
               Object value = null;
               list.add(new KeyValue(key, value));
            }
            return list;
         } catch (Exception e) {
            e.printStackTrace();
         }
         return null;
      }
   }

   /**
    * The province level reads the asset, while deeper levels use the list passed in the intent. An
    * empty list replaces null so the adapter never holds null.
    */
   private List<KeyValue> getData() {
      if (isChoiceProvince()) {
         mData = getProvinces();
      } else if (mTarget != null) {
         mData = mTarget;
      }
      if (mData == null) {
         mData = new ArrayList<>();
      }
      return mData;
   }
}
