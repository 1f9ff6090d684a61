package config;

/**
 * Period shown by an event list.
 */
public class EventListConfig {

    public enum ListType { LISTA_ATRASADOS, LISTA_DIA, LISTA_SEMANA, LISTA_MES, LISTA_TODOS }
}
