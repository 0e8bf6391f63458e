/*
 * Vector that keeps its order as elements arrive through addElement, using the comparator given to
 * its constructor.
 */
package ObdaRen.Library;

import java.util.Vector;

public class RefAppVectorInsertSort extends Vector{

   RefAppComparator m_CompareFunc;
   
   
   public RefAppVectorInsertSort(RefAppComparator compare){
      m_CompareFunc = compare;
   }
   
   @SuppressWarnings("unchecked")
	public void addElement(Object obj){

      int i=0;
      int nCount = this.size();

      if(nCount != 0){
 
         boolean bFound = false;
         for(i=0; i<nCount; i++){
         
            Object newObj = this.elementAt(i);         
            // Inserts before the first element the new one compares greater than, else appends:
            // with a difference comparator, 5 added to [7,3,1] gives [7,5,3,1].
            if(m_CompareFunc.compare(obj, newObj) > 0){
               insertElementAt(obj, i);
               bFound = true;
               break;
            }
         }
         if(!bFound)
            super.addElement(obj);         
      }
      else
         super.addElement(obj);
   }
}
