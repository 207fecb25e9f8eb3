package org.jalbevio.dms.web.metrics;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.dataprovider.metrics.DPMetrics;
import org.jalbevio.dms.dataprovider.metrics.MetricType;
import org.jalbevio.dms.web.helpers.ResourceText;

/*
 * Das MetricsPanel stellt ein DataTable dar
 * Es werden Key und Value verwendet
 * Der Inhalt wird mit Hilfe von DPMetrics generiert
 */
public class MetricsPanel extends Panel {

    private static final long serialVersionUID = 1L;

    /**
     * Der DataProvider für die Metriken.
     */
    private DPMetrics _qtdp;

    private DefaultDataTable<?, ?> _ddt;

    /**
     * Reloads the provider before every render so the table shows current metric values. The guard
     * skips the reload until the table has been created.
     */
    @Override
    protected void onBeforeRender() {

        if (this._ddt != null) {
            this._qtdp.refresh();

        }

        super.onBeforeRender();

    }

    /**
     * Erzeugt ein Panel mit einer data table, um Metriken anzuzeigen.
     *
     * @param id
     *            wicket id
     * @param metricType
     *            Art der Metriken, die angezeigt werden
     */
    public MetricsPanel(String id, MetricType metricType) {
        super(id);

        Label lbl = null;

        // Chooses the heading resource key by metric type.
        switch (metricType) {
            case document:

                lbl = new Label("lblmetric", ResourceText.getText("lblDocuments", this));
                break;
            case tags:
                lbl = new Label("lblmetric", ResourceText.getText("lblTags", this));
                break;
            case opensearch:
                lbl = new Label("lblmetric", ResourceText.getText("lblOpenSearch", this));
                break;
            default:
                // NOTHING TO DO HERE
                break;
        }

        add(lbl);

        this._qtdp = new DPMetrics(metricType, this);

        List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

        // Header, sort property and property expression are all "Key", so every row object must
        // expose a Key property, and a Value property for the next column.
        columns.add(new PropertyColumn(new Model("Key"), "Key", "Key"));

        columns.add(new PropertyColumn(new Model("Value"), "Value", "Value"));

        // Rows per page equal the entry count at construction, so all metrics fit on one page.
        // Zero entries become 1 because the table needs a positive page size. Later refreshes keep
        // this size: 5 entries at start and 7 later give two pages.
        int size = (int) _qtdp.size();

        if (size <= 0) {
            size = 1;
        }

        this._ddt = new DefaultDataTable("documents", columns, _qtdp, size);
        // A markup id lets the table be re-rendered through an AjaxRequestTarget.
        this._ddt.setOutputMarkupId(true);
        add(this._ddt);

    }
}
