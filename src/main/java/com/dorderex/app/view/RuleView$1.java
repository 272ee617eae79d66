package com.dorderex.app.view;

import com.dorderex.app.view.custom.SwipeableViewPager;

// Referenced classes of package com.dorderex.app.view:
//            RuleView

final class RuleView$1
    implements SwipeableViewPager.InterceptListener
{

    final RuleView ruleView;

    @Override
    public final void onIntercept()
    {
        // While the pager reports an intercept, the view's ancestors are asked not to take over
        // the touch stream.
        ruleView.requestDisallowInterceptTouchEvent(true);
    }

    RuleView$1(RuleView ruleview)
    {
        ruleView = ruleview;
    }
}
