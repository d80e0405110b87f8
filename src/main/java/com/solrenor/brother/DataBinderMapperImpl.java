/*
 * Resolves data-binding classes for this module's six layouts. A layout resource id is first
 * mapped to a small local constant, and the root view's tag must then match the expected layout
 * string before the binding is built. Unknown layouts yield null, so the mapper listed by
 * collectDependencies can try them. Reverse tag-to-id and binding-id-to-name lookups are served
 * from lazily built tables.
 */
package com.solrenor.brother;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.binding.BillItemBaseBinding;
import com.solrenor.brother.binding.CreateBillBaseBinding;
import com.solrenor.brother.binding.PersonalDataBaseBinding;
import com.solrenor.brother.binding.UserVideoListBaseBinding;
import com.solrenor.brother.binding.VideoPublishBaseBinding;
import com.solrenor.brother.binding.VideoEditBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as a layout not owned here.
   */
  private final static int LAYOUT_GAMEACCOUNTBOOKDATAPERSONALLAYOUT = 1;

  private final static int LAYOUT_GAMEGUESSCREATEBILLITEMLAYOUT = 2;

  private final static int LAYOUT_GAMEGUESSCREATEBILLLAYOUT = 3;

  private final static int LAYOUT_PERSONALVIDEOEDITLAYOUT = 4;

  private final static int LAYOUT_PERSONALVIDEOLAYOUT = 5;

  private final static int LAYOUT_PERSONALVIDEOPUBLISHLAYOUT = 6;

  /**
   * Capacity 6 matches the six entries put in the static block below.
   */
  private final static SparseIntArray viewLayoutIds = new SparseIntArray(6);

  static {
    viewLayoutIds.put(R.layout.game_accountbook_data_personal_layout, LAYOUT_GAMEACCOUNTBOOKDATAPERSONALLAYOUT);
    viewLayoutIds.put(R.layout.game_guess_create_bill_item_layout, LAYOUT_GAMEGUESSCREATEBILLITEMLAYOUT);
    viewLayoutIds.put(R.layout.game_guess_create_bill_layout, LAYOUT_GAMEGUESSCREATEBILLLAYOUT);
    viewLayoutIds.put(R.layout.personal_video_edit_layout, LAYOUT_PERSONALVIDEOEDITLAYOUT);
    viewLayoutIds.put(R.layout.personal_video_layout, LAYOUT_PERSONALVIDEOLAYOUT);
    viewLayoutIds.put(R.layout.personal_video_publish_layout, LAYOUT_PERSONALVIDEOPUBLISHLAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the base-adapters mapper as the single dependency to consult alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.personal_video_layout maps to 5; with the tag
    // "layout/personal_video_layout_0" a UserVideoListBaseBinding is returned, and with any other
    // tag an IllegalArgumentException is thrown.
    int localizedLayoutId = viewLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the only check that the view came from the expected layout, so a missing tag
      // fails fast with a RuntimeException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_GAMEACCOUNTBOOKDATAPERSONALLAYOUT: {
          if("layout/game_accountbook_data_personal_layout_0".equals(tag)) {
            return new PersonalDataBaseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for game_accountbook_data_personal_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMEGUESSCREATEBILLITEMLAYOUT: {
          if("layout/game_guess_create_bill_item_layout_0".equals(tag)) {
            return new BillItemBaseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for game_guess_create_bill_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMEGUESSCREATEBILLLAYOUT: {
          if("layout/game_guess_create_bill_layout_0".equals(tag)) {
            return new CreateBillBaseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for game_guess_create_bill_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PERSONALVIDEOEDITLAYOUT: {
          if("layout/personal_video_edit_layout_0".equals(tag)) {
            return new VideoEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for personal_video_edit_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PERSONALVIDEOLAYOUT: {
          if("layout/personal_video_layout_0".equals(tag)) {
            return new UserVideoListBaseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for personal_video_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PERSONALVIDEOPUBLISHLAYOUT: {
          if("layout/personal_video_publish_layout_0".equals(tag)) {
            return new VideoPublishBaseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for personal_video_publish_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layouts that are not in viewLayoutIds.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = viewLayoutIds.get(layoutId);
    // Only the first view's tag is checked.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is present, so for known layouts this overload returns null after the tag check,
      // or throws when the first view has no tag.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same value SparseIntArray uses for a miss.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all"; any other id returns null from the SparseArray.
    String tmpVal = BrIdMap.brIds.get(localId);
    return tmpVal;
  }

  /**
   * Held in a nested class so the table is built only when convertBrIdToString first touches it,
   * under Java's class-initialization rules.
   */
  private static class BrIdMap {
    static final SparseArray<String> brIds = new SparseArray<String>(1);

    static {
      brIds.put(0, "_all");
    }
  }

  /**
   * Maps each expected root-view tag to its layout resource id; the keys must stay aligned with
   * the tag strings checked in getDataBinder.
   */
  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(6);

    static {
      layoutIds.put("layout/game_accountbook_data_personal_layout_0", com.solrenor.brother.R.layout.game_accountbook_data_personal_layout);
      layoutIds.put("layout/game_guess_create_bill_item_layout_0", com.solrenor.brother.R.layout.game_guess_create_bill_item_layout);
      layoutIds.put("layout/game_guess_create_bill_layout_0", com.solrenor.brother.R.layout.game_guess_create_bill_layout);
      layoutIds.put("layout/personal_video_edit_layout_0", com.solrenor.brother.R.layout.personal_video_edit_layout);
      layoutIds.put("layout/personal_video_layout_0", com.solrenor.brother.R.layout.personal_video_layout);
      layoutIds.put("layout/personal_video_publish_layout_0", com.solrenor.brother.R.layout.personal_video_publish_layout);
    }
  }
}
