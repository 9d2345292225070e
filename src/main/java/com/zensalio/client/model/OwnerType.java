/*
 * Maps the five address owner categories to integer flags and supplies each category's localized
 * label and icon from the app's resources. Each constant overrides both abstract methods with its
 * own string and mipmap resource. getOwnerTypeByFlag turns an integer back into a constant.
 */
package com.zensalio.client.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zensalio.client.R;

public enum OwnerType {
    COMPANY(0) {
        @Override
        public String getDescription(Context context) {
            return context.getString(R.string.company);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.mipmap.ic_address_company);
        }
    },
    HOME(1) {
        @Override
        public String getDescription(Context context) {
            return context.getString(R.string.home);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.mipmap.ic_address_home);
        }
    },
    WIFE(2) {
        @Override
        public String getDescription(Context context) {
            return context.getResources().getString(R.string.wife);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.mipmap.ic_address_wife);
        }
    },
    HUSBAND(3) {
        @Override
        public String getDescription(Context context) {
            return context.getResources().getString(R.string.husband);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.mipmap.ic_address_husband);
        }
    },
    COLLEAGUE(4) {
        @Override
        public String getDescription(Context context) {
            return context.getString(R.string.colleague);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.mipmap.ic_address_colleague);
        }
    };
    /**
     * This is an explicit number, separate from ordinal(), so reordering the constants does not
     * change the integer a type maps to. The flags run from 0 to 4 in declaration order.
     */
    private final int flag;

    OwnerType(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the first type with the given flag, or COMPANY if none matches.
     */
    public static OwnerType getOwnerTypeByFlag(int flag) {
        // For flag 3 the loop passes COMPANY, HOME and WIFE, then returns HUSBAND. For flag -1 or
        // 7 nothing matches, and this preset value is returned.
        OwnerType result = OwnerType.COMPANY;
        for (OwnerType type : OwnerType.values()) {
            if (type.getFlag() == flag) {
                return type;
            }
        }
        return result;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Both methods are abstract, so a new constant will not compile until it supplies both a
     * description and an icon.
     */
    public abstract String getDescription(Context context);

    public abstract Drawable getIconDrawable(Context context);

}
