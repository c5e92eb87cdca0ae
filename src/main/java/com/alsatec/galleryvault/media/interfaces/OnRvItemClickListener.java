package com.alsatec.galleryvault.media.interfaces;

/**
 * The media screens' name for the RecyclerView item listener; the same type as the peep one.
 */
public interface OnRvItemClickListener extends com.alsatec.galleryvault.peep.interfaces.OnRvItemClickListener {
}
