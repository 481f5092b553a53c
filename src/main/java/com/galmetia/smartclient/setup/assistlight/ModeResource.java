/*
 * An immutable group of three resource ids for one assist-light mode: its image, title and
 * description. The title is resolved through a Context, while the description is handed out as an
 * id for setText.
 */
package com.galmetia.smartclient.setup.assistlight;

import android.content.Context;

public class ModeResource {
  private final int drawableResId;
  private final int titleResId;
  private final int descriptionResId;

  public ModeResource(final int drawableResId, final int titleResId, final int descriptionResId) {
    this.drawableResId = drawableResId;
    this.titleResId = titleResId;
    this.descriptionResId = descriptionResId;
  }

  public int getDrawableResId() {
    return this.drawableResId;
  }

  public int getDescriptionResId() {return this.descriptionResId;}

  public String getTitle(Context context) {
    // Throws Resources.NotFoundException if the title id does not exist in that context.
    return context.getString(this.titleResId);
  }

  public int getTitleResId() {
    return titleResId;
  }
}
