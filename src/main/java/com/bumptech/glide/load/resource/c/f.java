/*
 * Runs a paced frame loop on a handler's looper. a() starts it, and e() requests one frame at a
 * time through the request builder f_3; each load lands in an a_2 target that posts message 1 for
 * its display time. The c_2 callback passes that target to a(a_2), which makes it the current
 * frame, reports its index through b_2, retires the previous target with message 2 and asks for
 * the next. c() stops the loop and releases the current frame, and d() reads it.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private final b_2 a;
    private final com.bumptech.glide.b.a_2 b;
    private final Handler c;
    /**
     * True while the loop runs; set by a(), cleared by b() and c().
     */
    private boolean d = false;
    /**
     * True while one frame request is in flight, so e() never starts a second.
     */
    private boolean e = false;
    /**
     * Set by c(); targets arriving after it are retired at once instead of shown.
     */
    private boolean h;
    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;
    private a_2 g;

    public f(Context context, b_2 callback, com.bumptech.glide.b.a_2 decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, g_2.a(context).a()));
    }

    f(b_2 callback, com.bumptech.glide.b.a_2 decoder, Handler handler, e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        Handler h = handler;
        if(handler == null) {
            // With no handler given, messages go to c_2 on the main thread, so a(a_2) and e() run
            // there.
            h = new Handler(Looper.getMainLooper(), new c_2());
        }

        this.a = callback;
        this.b = decoder;
        this.c = h;
        this.f_3 = requestBuilder;
    }

    public void a(com.bumptech.glide.load.g<Bitmap> transformation) {
        if(transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        } else {
            // Replaces the builder, so only loads started after this call use the transformation.
            this.f_3 = this.f_3.b(new com.bumptech.glide.load.g[]{transformation});
        }
    }

    public void a() {
        if(!this.d) {
            this.d = true;
            this.h = false;
            this.e();
        }
    }

    public void b() {
        this.d = false;
    }

    public void c() {
        this.b();
        if(this.g != null) {
            g_2.a(this.g);
            this.g = null;
        }

        this.h = true;
    }

    public Bitmap d() {
        return this.g != null?this.g.a_():null;
    }

    private void e() {
        if(this.d && !this.e) {
            this.e = true;
            this.b.a();
            // The next frame is shown once its delay has passed
            long targetTime = SystemClock.uptimeMillis() + this.b.b();
            a_2 next = new a_2(this.c, this.b.d(), targetTime);
            // Each request gets a new d key, so no two requests share a key.
            this.f_3.b(new f.d()).a(next);
        }

    }

    void a(a_2 delayTarget) {
        if(this.h) {
            this.c.obtainMessage(2, delayTarget).sendToTarget();
        } else {
            a_2 previous = this.g;
            this.g = delayTarget;
            // The callback gets the index taken from b.d() when this target's request was made.
            this.a.b(delayTarget.b);
            if(previous != null) {
                this.c.obtainMessage(2, previous).sendToTarget();
            }

            // Cleared before e() so the next request can start; if b() ran meanwhile, e() does
            // nothing and the loop stops here.
            this.e = false;
            this.e();
        }

    }

    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a_2 frameReader, int width, int height, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        h transformation = new h(bitmapPool);
        g frameDecoder = new g();
        com.bumptech.glide.load.b_2 options = com.bumptech.glide.load.resource.a_2.b();
        return g_2.b(context).a(frameDecoder, com.bumptech.glide.b.a_2.class).a(frameReader).a(Bitmap.class).b(options).b(transformation).b(true).b(com.bumptech.glide.load.b.b_2.NONE).b(width, height);
    }

    static class a_2 extends com.bumptech.glide.g.b.g<Bitmap> {
        private final Handler a;
        private final int b;
        private final long c;
        private Bitmap d;

        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a_() {
            return this.d;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> glideAnimation) {
            this.d = resource;
            // Message 1 is queued for the target time rather than handled on arrival, which paces
            // frames by their delays.
            Message msg = this.a.obtainMessage(1, this);
            this.a.sendMessageAtTime(msg, this.c);
        }
    }

    // Message 1 delivers a loaded frame, message 2 clears a finished target
    private class c_2 implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            if(msg.what == 1) {
                a_2 target = (a_2)msg.obj;
                f.this.a(target);
                handled = true;
            } else if(msg.what == 2) {
                g_2.a((a_2)msg.obj);
            }

            return handled;
        }
    }

    public interface b_2 {
        void b(int frameIndex);
    }

    static class d implements com.bumptech.glide.load.c_2 {
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        /**
         * Equality and hash come only from the UUID, so each key made by d() matches only itself.
         */
        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if(o instanceof d) {
                d key = (d)o;
                equals = key.a.equals(this.a);
            }

            return equals;
        }

        @Override
        public int hashCode() {
            return this.a.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
