/*
 * Turns an inflated layout's root view into the matching generated binding for this module's
 * eleven layouts, and turns a root tag string back into a layout id. getDataBinder first maps the
 * Android layout id to a private number from 1 to 11 through layoutTypes. It then checks that the
 * root view's tag is exactly "layout/<name>_0" before building the binding class for that layout,
 * and any other layout id yields null. getLayoutId goes the other way through LayoutTagMap, and
 * collectDependencies adds the data binding library's base adapters mapper.
 */
package com.galmetia.uilibgtc;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private layout numbers start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder treats 0 as not one of these layouts.
   */
  private static final int LAYOUT_FRAGMENTMSGSCOOTER = 1;
  private static final int LAYOUT_ITEMMESSAGESCOOTER = 2;
  private static final int LAYOUT_ITEMMESSAGESERVICE = 3;
  private static final int LAYOUT_LAYOUTDETAILSCOOTERMAP = 4;
  private static final int LAYOUT_LAYOUTEVENTHISTORYFRAGMENT = 5;
  private static final int LAYOUT_LAYOUTEVENTHISTORYITEM = 6;
  private static final int LAYOUT_LAYOUTITEMSLANDINGVIEW = 7;
  private static final int LAYOUT_LAYOUTLANDINGGTU = 8;
  private static final int LAYOUT_LAYOUTLANDINGGTUHEADER = 9;
  private static final int LAYOUT_LAYOUTLANDINGGTUPARKINGCARD = 10;
  private static final int LAYOUT_LAYOUTSCOOTERABNORMALITEM = 11;
  /**
   * Keyed by R.layout id and sized for the eleven entries put in the static block below. A layout
   * added here also needs its own constant, a case in getDataBinder and a tag entry in
   * LayoutTagMap.
   */
  private static final SparseIntArray layoutTypes = new SparseIntArray(11);
  static {
    layoutTypes.put(R.layout.fragment_msg_scooter, LAYOUT_FRAGMENTMSGSCOOTER);
    layoutTypes.put(R.layout.item_message_scooter, LAYOUT_ITEMMESSAGESCOOTER);
    layoutTypes.put(R.layout.item_message_service, LAYOUT_ITEMMESSAGESERVICE);
    layoutTypes.put(R.layout.layout_detail_scooter_map, LAYOUT_LAYOUTDETAILSCOOTERMAP);
    layoutTypes.put(R.layout.layout_event_history_fragment, LAYOUT_LAYOUTEVENTHISTORYFRAGMENT);
    layoutTypes.put(R.layout.layout_event_history_item, LAYOUT_LAYOUTEVENTHISTORYITEM);
    layoutTypes.put(R.layout.layout_items_landing_view, LAYOUT_LAYOUTITEMSLANDINGVIEW);
    layoutTypes.put(R.layout.layout_landing_gtu, LAYOUT_LAYOUTLANDINGGTU);
    layoutTypes.put(R.layout.layout_landing_gtu_header, LAYOUT_LAYOUTLANDINGGTUHEADER);
    layoutTypes.put(R.layout.layout_landing_gtu_parking_card, LAYOUT_LAYOUTLANDINGGTUPARKINGCARD);
    layoutTypes.put(R.layout.layout_scooter_abnormal_item, LAYOUT_LAYOUTSCOOTERABNORMALITEM);
  }

  public DataBinderMapperImpl() {
  }

  /**
   * Returns a new one-element list on each call, holding the data binding library's base adapters
   * mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies(
   ) {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view. Example: layoutId R.layout.item_message_scooter
   * gives 2, the tag "layout/item_message_scooter_0" matches case 2, and an
   * ItemMessageScooterBinding is returned; a tag of "layout/item_message_scooter_1" instead throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(
   DataBindingComponent bindingComponent, View view, int layoutId) {
    // An id that is not one of the eleven layouts gives 0 here, skips the whole block and returns
    // null.
    int localizedLayoutId = layoutTypes.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout the root's tag must equal that layout's "layout/<name>_0" string. A
      // missing tag throws RuntimeException and a different tag throws IllegalArgumentException,
      // so null comes back only for unknown layouts.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMSGSCOOTER: {
          if ("layout/fragment_msg_scooter_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.FragmentMsgScooterBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_msg_scooter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGESCOOTER: {
          if ("layout/item_message_scooter_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ItemMessageScooterBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_message_scooter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGESERVICE: {
          if ("layout/item_message_service_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ItemMessageServiceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_message_service is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDETAILSCOOTERMAP: {
          if ("layout/layout_detail_scooter_map_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.StatusPanelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_detail_scooter_map is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEVENTHISTORYFRAGMENT: {
          if ("layout/layout_event_history_fragment_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ListHeaderItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_event_history_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEVENTHISTORYITEM: {
          if ("layout/layout_event_history_item_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.TitleValueItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_event_history_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTITEMSLANDINGVIEW: {
          if ("layout/layout_items_landing_view_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ListPanelItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_items_landing_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLANDINGGTU: {
          if ("layout/layout_landing_gtu_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.LandingGtuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_landing_gtu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLANDINGGTUHEADER: {
          if ("layout/layout_landing_gtu_header_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.GtuHeaderDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_landing_gtu_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLANDINGGTUPARKINGCARD: {
          if ("layout/layout_landing_gtu_parking_card_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ScooterDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_landing_gtu_parking_card is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSCOOTERABNORMALITEM: {
          if ("layout/layout_scooter_abnormal_item_0".equals(tag)) {
            return new com.galmetia.uilibgtc.databinding.ParkingFrameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_scooter_abnormal_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in layoutTypes, because every case in the switch
    // either returns or throws.
    return null;
  }

  /**
   * Multi-root variant. It returns null for a null or empty array and for every layout id, but for
   * a known layout it first requires views[0] to carry a tag and throws RuntimeException
   * otherwise.
   */
  @Override
  public ViewDataBinding getDataBinder(
   DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutTypes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag such as "layout/layout_landing_gtu_0" to
   * R.layout.layout_landing_gtu; a null or unrecognised tag gives 0.
   */
  @Override
  public int getLayoutId(
          String tag) {
    if(tag == null) {
      return 0;
    }
    // The first reference to LayoutTagMap runs its static initialiser, so the map is filled before
    // this read. The null check turns a miss into 0 instead of unboxing null.
    Integer tmpVal = LayoutTagMap.idsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for every id, so no BR id is translated to a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * As a nested class, its map is built only when getLayoutId first touches it, not when the outer
   * mapper class initialises.
   */
  private static class LayoutTagMap {

    /**
     * Keys are the same "layout/<name>_0" strings getDataBinder compares against, and values are
     * the R.layout ids used as keys in layoutTypes.
     */
    private static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(11);

    static {
      idsByTag.put("layout/fragment_msg_scooter_0", R.layout.fragment_msg_scooter);
      idsByTag.put("layout/item_message_scooter_0", R.layout.item_message_scooter);
      idsByTag.put("layout/item_message_service_0", R.layout.item_message_service);
      idsByTag.put("layout/layout_detail_scooter_map_0", R.layout.layout_detail_scooter_map);
      idsByTag.put("layout/layout_event_history_fragment_0", R.layout.layout_event_history_fragment);
      idsByTag.put("layout/layout_event_history_item_0", R.layout.layout_event_history_item);
      idsByTag.put("layout/layout_items_landing_view_0", R.layout.layout_items_landing_view);
      idsByTag.put("layout/layout_landing_gtu_0", R.layout.layout_landing_gtu);
      idsByTag.put("layout/layout_landing_gtu_header_0", R.layout.layout_landing_gtu_header);
      idsByTag.put("layout/layout_landing_gtu_parking_card_0", R.layout.layout_landing_gtu_parking_card);
      idsByTag.put("layout/layout_scooter_abnormal_item_0", R.layout.layout_scooter_abnormal_item);
    }
  }
}
