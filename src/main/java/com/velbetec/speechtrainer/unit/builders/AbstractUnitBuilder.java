package com.velbetec.speechtrainer.unit.builders;

import org.simpleframework.xml.core.Persister;

import java.util.Queue;

/**
 * next peeks at the head of the queue and complete removes it, so items are loaded in the order of
 * the queue from createSteps.
 */
public abstract  class AbstractUnitBuilder implements UnitBuilder {

    private final Queue<DataItem> queue;

    protected final com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata metadata;

    public AbstractUnitBuilder(final com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata unit) {
        this.metadata=unit;
        // createSteps runs inside this constructor before subclass fields are initialized, so
        // overrides must not depend on them.
        queue=createSteps();
    }

    @Override
    public DataItem next() throws Exception {
        if(queue.size()>0){
            // The same head is returned until complete is called.
            return queue.peek();
        }
        else{
            throw new Exception("All data available!");
        }
    }

    @Override
    public void complete(final DataItem item) {
        // This removes the head whatever item is passed, so the caller must pass the item just
        // returned by next.
        queue.poll();
        onStepLoaded(item);
        if(item.getChildren()!=null){
            for (DataItem child : item.getChildren()) {
                queue.add(child);
            }
        }
    }

    @Override
    public boolean hasNext() {
        return size() > 0;
    }

    public int size(){return queue.size();}

    protected abstract Queue<DataItem> createSteps();

    protected abstract void onStepLoaded(DataItem item);

    protected <T> T load(Class<T> clazz,String path) throws Exception {
        return new Persister().read(clazz, path);
    }

}
