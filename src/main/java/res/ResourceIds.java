package res;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class ResourceIds {
    public static final int dialog_confirm = com.galmetia.common.ui.R.layout.dialog_confirm;
    public static final int fragment_msg_center = com.galmetia.common.ui.R.layout.fragment_msg_center;
    public static final int fragment_msg_list = com.galmetia.common.ui.R.layout.fragment_msg_list;
    public static final int item_msg_layout = com.galmetia.common.ui.R.layout.item_msg_layout;

    private ResourceIds() {
    }
}
