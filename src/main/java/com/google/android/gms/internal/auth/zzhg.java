/*
 * Subclass of zzhh that stores doubles and floats through the inherited long and int methods zzj,
 * zzn, zzi and zzm, converting with Double and Float bit methods. Boolean access goes to zzhi,
 * which picks between two routines by checking zzhi.zza on every call.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhh {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object target, long offset) {
        return Double.longBitsToDouble(zzj(target, offset));
    }

    @Override
    public final float zzb(Object target, long offset) {
        return Float.intBitsToFloat(zzi(target, offset));
    }

    @Override
    public final void zzc(Object target, long offset, boolean value) {
        if (zzhi.zza) {
            zzhi.access$4700(target, offset, value);
        } else {
            zzhi.access$5500(target, offset, value);
        }
    }

    @Override
    public final void zzd(Object target, long offset, double value) {
        // doubleToLongBits folds every NaN into one canonical pattern before the write.
        zzn(target, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final void zze(Object target, long offset, float value) {
        zzm(target, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean zzf(Object target, long offset) {
        if (zzhi.zza) {
            return zzhi.zzq(target, offset);
        }
        return zzhi.zzr(target, offset);
    }
}
