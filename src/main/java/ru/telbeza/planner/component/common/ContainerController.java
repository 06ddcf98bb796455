package ru.telbeza.planner.component.common;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * <p>
 * La classe contenur.
 * </p>
 */
public abstract class ContainerController extends GedeonController {

    /**
     * <p>
     * L'ancien node.
     * </p>
     */
    protected Node _oldNode;
    
    /**
     * <p>
     * Le model.
     * </p>
     */
    protected ProjectModel _model;
    
    /**
     * The model is kept for the controller's lifetime; getNode always reads its current selection
     * rather than a cached node.
     */
    public ContainerController(GDContext ctx, ProjectModel model, String maskName) {

        super(ctx, maskName);
        _model = model;
    }

    /**
     * <p>
     * Retourne l'objet modèle.
     * </p>
     * 
     * @return l'objet modèle.
     */
    protected ProjectModel getModel() {
        
        return _model;
    }
    
    /**
     * <p>
     * Retourne l'ancien node.
     * </p>
     * 
     * @return l'ancien node.
     */
    protected Node getOldNode() {
        
        // May be null until a subclass assigns it.
        return _oldNode;
    }
    
    /**
     * <p>
     * Retourne le node courant.
     * </p>
     * 
     * @return le node courant.
     */
    protected Node getNode() {
        
        // Delegates to the model, so the result changes as the selection changes and may be null
        // when nothing is selected.
        return _model.getSelectedNode();
    }
}
