package ru.telbeza.planner.component.aspro.views;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.SortTableTableModel;
import ru.telbeza.planner.component.common.SortTableView;
import ru.telbeza.planner.data.Register;

public class TableTableModel extends SortTableTableModel
{
    public TableTableModel(SortTableView view)
    {
        // No second argument is passed to the parent model.
        super(view,null);
    }
    
    @Override
    public Class getColumnClass(int cindex)
    {
        return String.class;
    }
    
          @Override
          public int getColumnCount()
          {
              // Column 0 holds the owner/reservation, so the count comes from the view, which
              // includes it.
              return ((AsproTableView)_view).getColumnCount();
          }
    
    
          @Override
          public String getColumnName(int cindex)
          {
        if(cindex == 0) return "Owner#reservation";
        // View column 1 maps to register index 0: the view index is shifted by one for the owner
        // column before being converted to a model index.
        int index = _view.getTable().convertColumnIndexToModel(cindex-1);
        Register r = ((AsproTableView)_view).getRegister(index);
        // The header reads "description#name", the same form as the fixed "Owner#reservation" of
        // column 0.
        return r.getDescription()+"#"+r.getName();
          }
    
          @Override
          public int getRowCount()
          {
              // -1 is returned when no row index exists yet.
              return _indexRV!=null?_indexRV.length:-1;
          }
    
          @Override
          public boolean isCellEditable(int rindex,int cindex)
          {
        boolean status = true;
        
        // Seules les lignes réservées par l'utilisateur courant sont modifiables
        String lock = (String)getValueAt(rindex,0);
        // A cell is editable only outside column 0, on a row reserved under the application
        // user name, and only while the project is editable; unreserved rows (null owner) stay
        // read-only.
        if(cindex == 0 || lock == null || (lock!=null && !lock.equals(_view.getUser())))
            status = false;
        else status = ((GDContext)_view.getContext()).isProjectEditable();
        return status;
          }
    
}
