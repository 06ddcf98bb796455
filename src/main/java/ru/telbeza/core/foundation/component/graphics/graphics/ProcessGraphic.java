/*
 * Draws a process node: the base container drawing, a type icon, the name, and one line per
 * comment line, followed by job statistics summed over the process and every process nested in it.
 * A ProcessCallable fetches each process's figures and adds them to shared atomic counters. With
 * the stats-fix property on, the callables are submitted and the one that brings the countdown to
 * zero schedules drawStats on the Swing event thread. drawStats enlarges the bounds for the stat
 * bars, draws them and asks for a repaint, and the update call that arrives during that repaint is
 * skipped. A generation counter, bumped on each update, makes callables and drawStats from an
 * older update do nothing.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.thread.Paralleliser;

public class ProcessGraphic extends ContainerGraphic
{
    /**
     * Reads the system property planner.graphic.stats_fix with default "on"; any other value
     * selects the path where stats are drawn inside update itself.
     */
    private static final boolean FIX_STATS = System.getProperty("planner.graphic.stats_fix", "on").equals("on");
    /**
     * True only while drawStats requests a repaint; an update arriving in that window returns at
     * once so the freshly drawn stat bars are not rebuilt away.
     */
    private boolean repaintAfterStatUpdate_ = false;
    /**
     * Set when a current callable adds non-null figures; only the non-fix path reads it to decide
     * whether to draw.
     */
    private AtomicBoolean drawStat = new AtomicBoolean(false);
    private AtomicInteger okVal= new AtomicInteger();
    private AtomicInteger okAnalVal= new AtomicInteger();
    private AtomicInteger nokVal= new AtomicInteger();
    private AtomicInteger totalVal= new AtomicInteger();
    private AtomicInteger checkedVal= new AtomicInteger();
    private AtomicInteger unCheckedVal= new AtomicInteger();
    private AtomicInteger subVal = new AtomicInteger();
    private AtomicInteger aliveVal = new AtomicInteger();
    /**
     * Incremented by each update; a callable keeps the value current when it was built and
     * contributes only while the two still match.
     */
    private final AtomicInteger statsGeneration_ = new AtomicInteger();


    public ProcessGraphic(ProjectModel model, Node node, boolean drawStat)
    {
        super(model, node);
        _drawStat = drawStat;
    }

    @Override
    public  void update()
    {
        // Skips the rebuild requested by drawStats' own repaint and clears the flag.
        if(repaintAfterStatUpdate_)
        {
            repaintAfterStatUpdate_ = false;
            return;
        }

        super.update();

        String type = getNode().getType();
        String value = getProjectData().getPropertyValue(getNode(), "sub-project path");

        // A non-empty sub-project path selects a different icon key, for example type "P" becomes
        // "P_sub-project path".
        if(null != value && 0 < value.length())
        {
            type += "_" + "sub-project path";
        }

        final IconGraphic icon = new IconGraphic(2, 2, 14, 14, ImageIconService.getScaled(getImage(type), 14, 14).getImage());

        Style style = new Style();
        style.setBgColor(Color.LIGHT_GRAY);
        style.setAlignment(1000);
        style.setGradiantPaint(true);
        style.setFont(font);

        icon.setStyle(style);

        // Ajout de l'element dans l'affichage
        addGraphic(icon);

        int x = 28;
        int width = (int) (_width - x);
        final TextGraphic text = new TextGraphic(x, 0, width, (int) _height, getNode().getName());

        style = new Style();
        style.setFont(font);
        style.setBgColor(Color.BLACK);
        style.setFgColor(Color.BLACK);
        style.setAlignment(1001);
        text.setStyle(style);

        addGraphic(text);

        String comment = getProjectModel().getPropertyValue(_element, "comments");
        String textContent = _element.getName();
        if(comment != null && !comment.isEmpty())
             textContent += "\n" + comment;
        String[] comments = null;
        if(textContent!=null){
            comments = textContent.split("\n");
        }

        int y=12;
        double heightT = 12;
        Style styleT = new Style();
        styleT.setFont(font);
        styleT.setBgColor(Color.BLACK);
        styleT.setFgColor(Color.BLACK);
        styleT.setAlignment(1001);
        for(int i=1;i<comments.length;i++)
        {
            TextGraphic textC = new TextGraphic(10, y, (int) _width, (int) heightT, comments[i]);
            textC.setStyle(styleT);
            y+=12;
            addGraphic(textC);
        }

        ProjectData projectData = getProjectData();
        // The process itself is appended so its own figures are counted alongside those of its
        // nested processes.
        List<Node> processes = projectData.getAllProcessInProcess(_element);
        processes.add(_element);

        // Counters are reset before any callable runs, because callables only add to them.
        // Callables from an earlier update no longer add or draw once the generation moves on.
        synchronized(this)
        {
            statsGeneration_.incrementAndGet();
            drawStat.set(false);
        }
        List<ProcessCallable> callables = new ArrayList<>();

        // Starts at one per process, and each current callable decrements it; with three
        // processes, the third to finish triggers drawStats whatever the order.
        AtomicInteger countDown = new AtomicInteger(processes.size());

        for(Node process : processes)
        {
            // Built after the generation bump, so each callable belongs to this update.
            ProcessCallable callable = new ProcessCallable(process, getProjectModel().getContext(), countDown);
            callables.add(callable);
        }

        if(FIX_STATS)
        {
            okVal.set(0);
            okAnalVal.set(0);
            nokVal.set(0);
            subVal.set(0);
            checkedVal.set(0);
            unCheckedVal.set(0);
            totalVal.set(0);
            aliveVal.set(0);
            // On this path nothing is drawn here; the callable that takes the countdown to zero
            // calls drawStats.
            Paralleliser.instance().submitAll(callables);
        }
        else
        {
            okVal.set(0);
            okAnalVal.set(0);
            nokVal.set(0);
            subVal.set(0);
            checkedVal.set(0);
            unCheckedVal.set(0);
            totalVal.set(0);
            aliveVal.set(0);
            Paralleliser.instance().run(callables);
            if(drawStat.get())
            {
                // Adds room for nbBar bars of barheight each below the box; with a height of 24,
                // three bars of 10 would give 54.
                int height = (int) _height + barheight * nbBar;
                super.setBounds(new Rectangle((int) _x, (int) _y, (int) _width, height));
                super.setCalculatedHeight(height);
                drawStat(null, okVal.get(), okAnalVal.get(), nokVal.get(), checkedVal.get(), unCheckedVal.get(), subVal.get(), aliveVal.get(), totalVal.get(), 0);
            }
        }
    }

    /**
     * Reads the generation when called and checks it again on the event thread, so the bars are
     * drawn only if no newer update has started in between; it does not look at drawStat.
     */
    private void drawStats()
    {
        final int generation = statsGeneration_.get();
        SwingUtil.invokeLaterInEDT(new Runnable()
        {
            @Override
            public void run()
            {
                if(generation != statsGeneration_.get())
                    return;
                int height = (int) _height + barheight * nbBar;
                ProcessGraphic.super.setBounds(new Rectangle((int) _x, (int) _y, (int) _width, height));
                ProcessGraphic.super.setCalculatedHeight(height);
                drawStat(null, okVal.get(), okAnalVal.get(), nokVal.get(), checkedVal.get(), unCheckedVal.get(), subVal.get(), aliveVal.get(), totalVal.get(), 0);

                repaintAfterStatUpdate_ = true;
                getGraphicManager().repaintView();
                repaintAfterStatUpdate_ = false;
            }
        });
    }

    /**
     * Fetches one process's statistics and adds them to the outer graphic's counters.
     */
    class ProcessCallable implements Callable<Node>
    {
        Node process_;
        GDContext context_;
        AtomicInteger countDown_;
        int generation_;

        ProcessCallable(Node process, GDContext context, AtomicInteger countDown)
        {
            super();
            this.process_=process;
            this.context_=context;
            this.countDown_ = countDown;
            this.generation_ = statsGeneration_.get();
        }

        @Override
        public Node call()
        {
            // The vector is read by index as ok, okAnal, nok, sub, checked, unchecked, total and
            // alive; a null result adds nothing but still counts down.
            JobData jData = (JobData) context_.getInput(DataModelManager.class).getDataModel("PROCESS");
            Vector<Integer> values = jData.getStatForProcess(process_);
            // Takes the same lock that update holds while bumping the generation, so a callable
            // either sees its generation as current and adds, or sees it as stale and adds
            // nothing.
            synchronized(ProcessGraphic.this)
            {
                boolean current = generation_ == statsGeneration_.get();
                if(current && null!=values)
                {
                    drawStat.set(true);
                    okVal.addAndGet((values.elementAt(0)).intValue());
                    okAnalVal.addAndGet((values.elementAt(1)).intValue());
                    nokVal.addAndGet((values.elementAt(2)).intValue());
                    subVal.addAndGet((values.elementAt(3)).intValue());
                    checkedVal.addAndGet((values.elementAt(4)).intValue());
                    unCheckedVal.addAndGet((values.elementAt(5)).intValue());
                    totalVal.addAndGet((values.elementAt(6)).intValue());
                    aliveVal.addAndGet((values.elementAt(7)).intValue());
                }
                // A stale callable stops at the generation test and never decrements the countdown
                // of a newer update.
                if(FIX_STATS && current && countDown_.decrementAndGet() == 0)
                    drawStats();
            }
            return process_;
        }
    }
}
