package ru.telbeza.planner.component.common;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.generic.MaskManager;

/**
 * Base controller of a sub mask registered under a parent mask.
 */
public abstract class SubController extends GedeonController {


    protected String _parentMaskName;



    /**
     * Constructor.
     *
     * @param ctx
     * @param parentMaskName of the parent mask
     * @param maskClass class of the mask to register
     */
    public SubController(GDContext ctx, String parentMaskName,
            Class maskClass) {
        super(ctx);

        _parentMaskName = parentMaskName;
        String maskName = getOriginMaskName();
        MaskManager.instance().register(maskName, parentMaskName, maskClass);
        setMask(MaskManager.instance().get(maskName));

        addTargetActions();
    }

    @Override
    public void finalize() {}

    @Override
    public boolean start() {
        getMask().show();
        return true;
    }

    public abstract String getRootMaskName();

    @Override
    public boolean stop() {
        super.stop();
        getMask().hide();


        return true;
    }

    /**
     * @return the root mask name followed by the parent mask name
     */
    private String getOriginMaskName() {
        // Plain concatenation with no separator, e.g. root "Edit" and parent "Main" give
        // "EditMain".
        return getRootMaskName() + _parentMaskName;
    }

    /**
     * Registers the actions handled by this controller.
     */
    public abstract void addTargetActions();

}
