/*
 * Background loop that pans an image inside a DynamicImageView by 0.5 units every 15 ms, in the
 * owner's current direction. It clamps the offsets so the image edge never passes the view edge,
 * and after each step it asks the owner to redraw through postInvalidate, since it runs off the UI
 * thread. Creating the thread clears the owner's scrollStopped flag. stopScrolling sets that flag,
 * so the loop exits after its current step.
 */
package com.zensalio.client.widget;

/**
 * 图片滚动线程
 */
class DynamicScrollThread extends Thread {
    final DynamicImageView owner;

    public DynamicScrollThread(DynamicImageView owner) {
        super();
        this.owner = owner;
        owner.scrollStopped = false;
    }

    public void stopScrolling() {
        this.owner.scrollStopped = true;
    }

    @Override
    public void run() {
        super.run();

        while (!owner.scrollStopped) {
            //获取移动方向
            owner.updateCurrentDirect();

            switch (owner.currentDirect) {
                case Left:
                    // Left moves the offset down to a floor of viewWidth - imageWidth. For
                    // example, a 400-wide view and a 600-wide image give -200, where the image's
                    // right edge meets the view's right edge.
                    owner.offsetX -= 0.50f;
                    if (owner.offsetX < owner.viewWidth - owner.imageWidth) {
                        owner.offsetX = owner.viewWidth - owner.imageWidth;
                    }
                    break;
                case Right:
                    owner.offsetX += 0.50f;
                    // Right caps the offset at 0, so the image's left edge never moves inside the
                    // view's left edge. Up and Down apply the same two bounds to offsetY.
                    if (owner.offsetX > 0) {
                        owner.offsetX = 0;
                    }
                    break;
                case Down:
                    owner.offsetY -= 0.50f;
                    if (owner.offsetY < owner.viewHeight - owner.imageHeight) {
                        owner.offsetY = owner.viewHeight - owner.imageHeight;
                    }
                    break;
                case Up:
                    owner.offsetY += 0.50f;
                    if (owner.offsetY > 0) {
                        owner.offsetY = 0;
                    }
                    break;
            }
            //使绘制线程执行绘制函数onDraw()
            owner.postInvalidate();

            try {
                // A 15 ms sleep per 0.5-unit step gives about 33 units per second. An interrupt is
                // only printed, so the loop keeps running until scrollStopped is set.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
